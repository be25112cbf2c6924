/*
 * Stand-in for the 360 game SDK's entry point (the sign-in and billing service, outside code, not
 * rebuilt here). It shows no screen and charges nothing: each request is answered at once with the
 * answer for its function_code, made from the intent's extras. Payment answers unpaid unless a
 * test's own call to setAnswer says otherwise.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import java.util.HashMap;
import java.util.Map;

public class Matrix {

    private static final String TAG = "Matrix";
    private static final Map<Integer, String> sAnswers = new HashMap<Integer, String>();
    private static int sTokens = 0;

    public static void init(Activity activity) {
        Log.d(TAG, "init " + activity.getClass().getSimpleName());
    }

    public static void destroy(Context context) {
        Log.d(TAG, "destroy");
    }

    /** Starts the intent's screen, then answers. */
    public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
        context.startActivity(intent);
        execute(context, intent, callback);
    }

    /** Answers without a screen. */
    public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
        int code = intent.getIntExtra("function_code", 0);
        Log.d(TAG, "execute function_code=" + code);
        if (callback != null) {
            callback.onFinished(answer(code, intent));
        }
    }

    /** For tests: the answer to give for a function code from now on (null answers null). */
    public static void setAnswer(int functionCode, String answer) {
        sAnswers.put(functionCode, answer);
    }

    /** For tests: back to the default answers. */
    public static void resetAnswers() {
        sAnswers.clear();
    }

    private static String answer(int code, Intent intent) {
        if (sAnswers.containsKey(code)) {
            return sAnswers.get(code);
        }
        String userId = intent.getStringExtra("qihoo_user_id");
        switch (code) {
        case 257:
        case 258:
            sTokens++;
            return "{\"errno\":0,\"data\":{\"access_token\":\"token" + sTokens + "\",\"expires_in\":3600}}";
        case 265:
            return "{\"errno\":0,\"errmsg\":\"logout success\"}";
        case 2050:
            return "{\"which\":2,\"label\":\"quit\"}";
        case 2052:
            return "{\"errno\":0,\"data\":{\"qihoo_user_id\":\"" + userId + "\",\"token_given\":"
                    + (intent.getStringExtra("access_token") != null) + ",\"status\":2}}";
        case 260:
            return "{\"errno\":0,\"data\":{\"qihoo_user_id\":\"" + userId + "\",\"registered\":true}}";
        case 1025:
            return "{\"error_code\":1,\"error_msg\":\"unpaid\"}";
        default:
            return null;
        }
    }
}
