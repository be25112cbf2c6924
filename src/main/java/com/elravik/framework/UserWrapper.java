package com.elravik.framework;

import android.content.Context;

import com.elravik.Util.SdkHttpListener;
import com.elravik.Util.SdkHttpTask;

import java.util.Hashtable;

/**
 * Joins the user plug-ins to the login server and to the game's listener.
 */
public class UserWrapper {

    /**
     * One listener, replaced by each setResultCallback.
     */
    private static IResultCallback sCallback = null;

    public static void setResultCallback(IResultCallback callback) {
        sCallback = callback;
    }

    /**
     * Exchanges the SDK's token at the login server named by QHLoginServer in the settings.
     */
    public static void getAccessToken(Context ctx, Hashtable<String, String> params, SdkHttpListener listener) {
        // A missing QHLoginServer gives a null url, which SdkHttpTask reports through onError on
        // the listener.
        SdkHttpTask.post(PluginHelper.getParamsInfo().get("QHLoginServer"), params, listener);
    }

    /**
     * The result is dropped when no listener is set.
     */
    public static void onActionResult(InterfaceUser adapter, int code, String msg) {
        if (sCallback != null) {
            sCallback.onResult(adapter, code, msg);
        }
    }
}
