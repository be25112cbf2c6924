/*
 * Stand-in for the 360 game SDK's screen activity (outside code, not available here): a plain
 * Activity that the SDK's intents name.
 */
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
