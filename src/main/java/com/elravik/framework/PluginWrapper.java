package com.elravik.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Runs plug-in work on the main thread and passes the game's activity lifecycle on to the plug-ins.
 */
public class PluginWrapper {

    /**
     * Never emptied; every setActivityCallback adds, duplicates included.
     */
    private static final ArrayList<IActivityCallback> sCallbacks = new ArrayList<IActivityCallback>();

    /**
     * Always posted, even from the main thread, so the runnable runs after the caller returns.
     */
    public static void runOnMainThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void setActivityCallback(IActivityCallback cb) {
        sCallbacks.add(cb);
    }

    /**
     * Called by the game's activity when it is destroyed.
     */
    public static void onDestroy() {
        // Iterates a copy, so a callback that registers another during onDestroy does not throw
        // ConcurrentModificationException.
        for (IActivityCallback cb : new ArrayList<IActivityCallback>(sCallbacks)) {
            cb.onDestroy();
        }
    }
}
