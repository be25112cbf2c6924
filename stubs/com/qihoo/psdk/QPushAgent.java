/*
 * Stand-in for the 360 push SDK (outside code, not available here): a small working replacement
 * that keeps the device's push state on this machine and logs each call under the tag QPushAgent.
 * No push service is reached.
 */
package com.qihoo.psdk;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class QPushAgent {

    private static final String TAG = "QPushAgent";
    private static String sRegisterId = null;
    private static boolean sEnabled = false;
    private static String sAlias = null;
    private static Set<String> sTags = new HashSet<String>();

    public static void init(Context context) {
        if (sRegisterId == null) {
            sRegisterId = UUID.randomUUID().toString().replace("-", "");
        }
        Log.d(TAG, "init registerId=" + sRegisterId);
    }

    public static void enable(Context context) {
        sEnabled = true;
        Log.d(TAG, "enable enabled=" + sEnabled);
    }

    public static void disable(Context context) {
        sEnabled = false;
        Log.d(TAG, "disable enabled=" + sEnabled);
    }

    public static void setAlias(Context context, String alias) {
        sAlias = alias;
        Log.d(TAG, "setAlias alias=" + sAlias);
    }

    public static void setTags(Context context, Set<String> tags) {
        sTags = new HashSet<String>(tags);
        Log.d(TAG, "setTags tags=" + sTags.size() + " " + sTags);
    }

    public static String getRegisterId(Context context) {
        return sRegisterId;
    }

    public static String getAppId(Context context) {
        return context.getPackageName();
    }
}
