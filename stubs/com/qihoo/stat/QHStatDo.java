/*
 * Stand-in for the 360 statistics SDK (outside code, not available here): each call logs its name
 * and values under the tag QHStatDo; nothing is sent. Online parameters are the ones stored in the
 * context's "QHStatDo" preferences.
 */
package com.qihoo.stat;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Map;

public class QHStatDo {

    private static final String TAG = "QHStatDo";

    private static void log(String name, Object... values) {
        Log.d(TAG, name + Arrays.deepToString(values));
    }

    public static void init(Context context) {
        log("init", context.getPackageName());
    }

    public static void event(String eventId, Map<String, String> params) {
        log("event", eventId, params);
    }

    public static void eventBegin(String eventId, Map<String, String> params) {
        log("eventBegin", eventId, params);
    }

    public static void eventEnd(String eventId, Map<String, String> params) {
        log("eventEnd", eventId, params);
    }

    public static void pay(int amount, String currencyType, int virtualAmount, String productName,
            int paymentType, String levelId, String rank) {
        log("pay", amount, currencyType, virtualAmount, productName, paymentType, levelId, rank);
    }

    public static void buy(String itemId, String itemType, int count, String currencyType, int virtualCurrency) {
        log("buy", itemId, itemType, count, currencyType, virtualCurrency);
    }

    public static void buy(String itemId, String itemType, int count, String currencyType, int virtualCurrency,
            String levelId) {
        log("buy", itemId, itemType, count, currencyType, virtualCurrency, levelId);
    }

    public static void use(String itemId, String itemType, int count, String coinType, int coin, String levelId) {
        log("use", itemId, itemType, count, coinType, coin, levelId);
    }

    public static void player(String accountId, int age, int gender, String accountType, String level,
            String serverId, String operate) {
        log("player", accountId, age, gender, accountType, level, serverId, operate);
    }

    public static void role(String roleName) {
        log("role", roleName);
    }

    public static void startLevel(String levelId) {
        log("startLevel", levelId);
    }

    public static void finishLevel(String levelId) {
        log("finishLevel", levelId);
    }

    public static void failLevel(String levelId, String reason) {
        log("failLevel", levelId, reason);
    }

    public static void startTask(String taskId, String taskType) {
        log("startTask", taskId, taskType);
    }

    public static void finishTask(String taskId) {
        log("finishTask", taskId);
    }

    public static void failTask(String taskId, String reason) {
        log("failTask", taskId, reason);
    }

    public static String getConfParameter(Context context, String key, String defValue) {
        String value = context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(key, defValue);
        log("getConfParameter", key, value);
        return value;
    }
}
