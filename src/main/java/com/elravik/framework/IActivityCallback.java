package com.elravik.framework;

import android.content.Intent;

/**
 * Lifecycle of the game's activity, as a plug-in sees it.
 */
public interface IActivityCallback {

    public void onPause();

    public void onResume();

    public void onNewIntent(Intent intent);

    public void onStop();

    public void onDestroy();

    public void onRestart();

    /**
     * Arguments are exactly those of Activity.onActivityResult.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data);
}
