/*
 * Bridges the framework's analytics interface to the QHStatDo statistics SDK. The constructor
 * stores the context and hands QHStatDo.init to PluginWrapper.runOnMainThread. After that, the
 * tracking methods forward to QHStatDo. The session, debug, error and single-argument event
 * methods only write a debug log. The game-event methods (payment, purchase, item use, account,
 * level, task) take a JSONObject and read each field by key. Numeric fields arrive as strings and
 * default to 0 when absent. Every exception inside those methods is caught and logged, so a
 * malformed payload drops that one event instead of reaching the caller.
 */
package com.elravik.framework;

import android.content.Context;

import com.qihoo.stat.QHStatDo;

import java.lang.reflect.Method;
import java.util.Hashtable;

import org.json.JSONObject;

public class AnalyticsQH360 implements InterfaceAnalytics {

    /**
     * Tag under which LogD and LogE write every message from this class.
     */
    protected static String LOG_TAG = "AnalyticsQH360";
  
    /**
     * Held for QHStatDo.init and for QHStatDo.getConfParameter, the two SDK calls here that need a
     * context.
     */
    private Context     mContext              = null;

    /**
     * SDK initialization is queued through PluginWrapper.runOnMainThread rather than called
     * inline; the parameter table from PluginHelper is passed to configDeveloperInfo.
     */
    public AnalyticsQH360(Context context) {
        mContext = context;

        configDeveloperInfo(PluginHelper.getParamsInfo());
    }

    /**
     * Picks the PluginHelper overload by whether an exception is present, so callers such as
     * failLevel may pass null to log a plain message.
     */
    protected void LogE(String msg, Exception e) {
        if(e == null)
            PluginHelper.LogE(LOG_TAG, msg);
        else
            PluginHelper.LogE(LOG_TAG, msg, e);
    }

    /**
     * Logging failures are caught here and reported through LogE, so a debug log never throws into
     * the analytics call that made it.
     */
    protected void LogD(String msg) {
        try {
            PluginHelper.LogD(LOG_TAG, msg);
        } catch (Exception e) {
            LogE("LogD error", e);
        }
    }
    
    /**
     * Only QHStatDo.init(mContext) runs, on the main thread; no value from cpInfo is read.
     */
    private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        
        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                QHStatDo.init(mContext);
            }
            
        });
        
    }

    /**
     * Session start and stop make no QHStatDo call; they only write a debug log.
     */
    @Override
    public void startSession() {
        LogD("startSession invoked!");
    }

    @Override
    public void stopSession() {
        LogD("stopSession invoked!");
    }

    /**
     * Only logs; no session timeout reaches the SDK.
     */
    @Override
    public void setSessionContinueMillis(int millis) {
        LogD("DataEye no support setSessionContinueMillis");
    }

    @Override
    public void setCaptureUncaughtException(boolean isEnabled) {
        LogD("DataEye no support setCaptureUncaughtException");
    }
    
    @Override
    public void setDebugMode(boolean bDebug) {
        LogD("setDebugMode(" +bDebug +") invoked! it is not used.");
    }

    /**
     * Only logs; no error event is sent to QHStatDo.
     */
    @Override
    public void logError(String errorId, String message) {
        LogD("logError(" +errorId.toString() +"," +message.toString() +")invoked!");
    }

    @Override
    public void logEvent(String eventId) {
        // The one-argument overload only logs; events reach QHStatDo only through the overload
        // that takes a parameter map.
        LogD("logEvent(" +eventId.toString() +") invoked!");
    }

    @Override
    public void logEvent(String eventId, Hashtable<String, String> paramMap) {
        LogD("logEvent(" +eventId.toString() +paramMap.toString() +" )invoked!");
        // Forwards the caller's Hashtable unchanged as the event's attributes.
        QHStatDo.event(eventId, paramMap);
    }

    @Override
    public void logTimedEventBegin(String eventId) {
        LogD("logTimedEventBegin " +eventId.toString() +"invoked!");
        // Begin and end each pass a fresh empty Hashtable, so timed events carry no attributes,
        // only the event id.
        QHStatDo.eventBegin(eventId, new Hashtable());
    }

    @Override
    public void logTimedEventEnd(String eventId) {
        LogD("logTimedEventEnd  " +eventId.toString() +"invoked!");
        QHStatDo.eventEnd(eventId, new Hashtable());
    }

    @Override
    public String getSDKVersion() {
        return QH360Wrapper.getInstance().getSDKVersion();
    }

    @Override
    public String getPluginVersion() {
        return QH360Wrapper.getInstance().getPluginVersion();
    }
    
    /**
     * Matches by name alone against every public method, including inherited ones such as
     * toString, so any overload counts. For example, "logEvent" and "wait" return true and "foo"
     * returns false.
     */
    public boolean isFunctionSupported(String functionName) {
        Method[] methods = AnalyticsQH360.class.getMethods();
        
        for(int i=0; i<methods.length; i++) {
            if(methods[i].getName().equals(functionName)) {
                return true;
            }
        }
        
        return false;
        
    }
    
    /**
     * Builds a QHStatDo.pay event from string fields. Absent numeric keys stay 0 and absent text
     * keys become "" via optString. Any non-numeric number string throws NumberFormatException,
     * which the catch logs, and no pay event is sent.
     */
    public void onChargeRequest(JSONObject info) {
        LogD("pay " + info.toString() +"invoked!");
        try {
            int Currency_Amount = 0, Payment_Type = 0, Virtual_Currency_Amount = 0;
            String Currency_Type = "", Level_Id = "", Rank = "", Product_Name = "";

            // For example, {"Currency_Amount":"600"} gives 600, a missing key gives "" and keeps
            // 0, and "6.5" throws and aborts the whole event.
            if (info.optString("Currency_Amount").length() > 0) {
                Currency_Amount = Integer.valueOf(info
                        .optString("Currency_Amount"));
            }
            Currency_Type = info.optString("Currency_Type");
            if (info.optString("Virtual_Currency_Amount").length() > 0) {
                Virtual_Currency_Amount = Integer.valueOf(info
                        .optString("Virtual_Currency_Amount"));
            }
            if (info.optString("Payment_Type").length() > 0) {
                Payment_Type = Integer.valueOf(info.optString("Payment_Type"));
            }
            // The level is read from the key "Level" here, while onChargeOnlySuccess reads
            // "Level_Id".
            Level_Id = info.optString("Level");
            Rank = info.optString("Rank");
            if (info.optString("Virtual_Currency_Amount").length() > 0) {
                Virtual_Currency_Amount = Integer.valueOf(info
                        .optString("Virtual_Currency_Amount"));
            }
            Product_Name = info.optString("Product_Name");

            // Argument order is amount, currency type, virtual amount, product name, payment type,
            // level, rank, which differs from the order the fields are read in.
            QHStatDo.pay(Currency_Amount, Currency_Type,
                    Virtual_Currency_Amount, Product_Name, Payment_Type,
                    Level_Id, Rank);
        } catch (Exception e) {
            LogE("pay error", e);
        }
    }

    /**
     * Sends the same QHStatDo.pay event as onChargeRequest from the same keys, except that the
     * level comes from "Level_Id".
     */
    public void onChargeOnlySuccess(JSONObject info) {
        LogD("pay " + info.toString() +"invoked!");
        try {
            int Currency_Amount = 0, Payment_Type = 0, Virtual_Currency_Amount = 0;
            String Currency_Type = "", Level_Id = "", Rank = "", Product_Name = "";

            if (info.optString("Currency_Amount").length() > 0) {
                Currency_Amount = Integer.valueOf(info
                        .optString("Currency_Amount"));
            }
            Currency_Type = info.optString("Currency_Type");
            if (info.optString("Virtual_Currency_Amount").length() > 0) {
                Virtual_Currency_Amount = Integer.valueOf(info
                        .optString("Virtual_Currency_Amount"));
            }
            if (info.optString("Payment_Type").length() > 0) {
                Payment_Type = Integer.valueOf(info.optString("Payment_Type"));
            }
            Level_Id = info.optString("Level_Id");
            Rank = info.optString("Rank");
            if (info.optString("Virtual_Currency_Amount").length() > 0) {
                Virtual_Currency_Amount = Integer.valueOf(info
                        .optString("Virtual_Currency_Amount"));
            }
            Product_Name = info.optString("Product_Name");

            QHStatDo.pay(Currency_Amount, Currency_Type,
                    Virtual_Currency_Amount, Product_Name, Payment_Type,
                    Level_Id, Rank);
        } catch (Exception e) {
            LogE("pay error", e);
        }
    }

    /**
     * Records an item purchase through QHStatDo.buy. Item_Count and Virtual_Currency default to 0,
     * and a bad number string aborts the event in the catch.
     */
    public void onPurchase(JSONObject info) {
        LogD("buy " + info.toString() +"invoked!");
        try {
            String Item_Id = "", Level_Id = "", Currency_Type = "", Item_Type = "";
            int Item_Count = 0, Virtual_Currency = 0;

            Item_Id = info.optString("Item_Id");
            if (info.optString("Item_Count").length() > 0) {
                Item_Count = Integer.valueOf(info.optString("Item_Count"));
            }

            if (info.optString("Virtual_Currency").length() > 0) {
                Virtual_Currency = Integer.valueOf(info
                        .optString("Virtual_Currency"));
            }

            Currency_Type = info.optString("Currency_Type");
            Item_Type = info.optString("Item_Type");
            // isNull is true both for a missing key and for a JSON null. In either case the
            // five-argument buy is used, with no level.
            if (!info.isNull("Level_Id")) {
                Level_Id = info.optString("Level_Id");
                QHStatDo.buy(Item_Id, Item_Type, Item_Count, Currency_Type,
                        Virtual_Currency, Level_Id);
            } else {
                QHStatDo.buy(Item_Id, Item_Type, Item_Count, Currency_Type,
                        Virtual_Currency);
            }
        } catch (Exception e) {
            LogE("buy error", e);
        }
    }

    /**
     * Records an item use. Level_Id is always passed, as "" when absent, and Coin and Item_Count
     * default to 0.
     */
    public void onUse(JSONObject info) {
        LogD("use " + info.toString() +"invoked!");
        try {
            String Item_Id = "", Item_Type = "", Coin_Type = "", Level_Id = "";
            int Item_Count = 0, Coin = 0;

            Item_Id = info.optString("Item_Id");
            Item_Type = info.optString("Item_Type");
            if (info.optString("Item_Count").length() > 0) {
                Item_Count = Integer.valueOf(info.optString("Item_Count"));
            }

            if (info.optString("Coin").length() > 0) {
                Coin = Integer.valueOf(info.optString("Coin"));
            }
            Coin_Type = info.optString("Coin_Type");
            Level_Id = info.optString("Level_Id");

            QHStatDo.use(Item_Id, Item_Type, Item_Count, Coin_Type, Coin,
                    Level_Id);
        } catch (Exception e) {
            LogE("use error", e);
        }
    }

    /**
     * Sends the account profile through QHStatDo.player, then the role name through QHStatDo.role.
     * If parsing or the player call throws, the role call is skipped.
     */
    public void setAccount(JSONObject info) {
        LogD("player " + info.toString() +"invoked!");
        try {
            String Account_Id = "", Account_Type = "", Account_Level = "", Account_Operate = "";
            int Account_Age = 0, Account_Gender = 0;

            String Server_Id = "";

            Account_Id = info.optString("Account_Id");
            // Age and gender are numeric strings. For example, "18" becomes 18, a missing key
            // keeps 0, and "abc" aborts both calls.
            if (info.optString("Account_Age").length() > 0) {
                Account_Age = Integer.valueOf(info.optString("Account_Age"));
            }

            if (info.optString("Account_Gender").length() > 0) {
                Account_Gender = Integer.valueOf(info
                        .optString("Account_Gender"));
            }

            Account_Type = info.optString("Account_Type");
            Account_Level = info.optString("Account_Level");
            Server_Id = info.optString("Server_Id");
            Account_Operate = info.optString("Account_Operate");

            QHStatDo.player(Account_Id, Account_Age, Account_Gender,
                    Account_Type, Account_Level, Server_Id, Account_Operate);

            // Role_Name becomes "" when absent, and that empty name is still sent.
            String Role_Name = info.optString("Role_Name");
            QHStatDo.role(Role_Name);
        } catch (Exception e) {
            LogE("player error", e);
        }
    }

    /**
     * optString never throws for a missing key, so a payload without Level_Id starts a level with
     * the id "".
     */
    public void startLevel(JSONObject info) {
        LogD("startLevel(" + info.toString() +")invoked!");

        try {
            String Level_Id = info.optString("Level_Id");
            QHStatDo.startLevel(Level_Id);

        } catch (Exception e) {

            LogE("startLevel error", e);
        }
    }

    /**
     * Takes the level id as a plain string, not a JSONObject, and passes it straight to
     * QHStatDo.finishLevel.
     */
    public void finishLevel(String info) {
        LogD("finishLevel(" + info.toString() +")invoked!");

        try {
            QHStatDo.finishLevel(info);

        } catch (Exception e) {

            LogE("finishLevel error", e);
        }
    }

    /**
     * Unlike startLevel, this uses getString, so a missing Level_Id or Fail_Reason throws
     * JSONException. The catch logs it and no fail event is sent.
     */
    public void failLevel(JSONObject info) {
        LogD("failLevel(" + info.toString() +")invoked!");
        try {
            String Level_Id = info.getString("Level_Id");

            String Fail_Reason = info.getString("Fail_Reason");

            if ((Level_Id != null) && (Fail_Reason != null))
                QHStatDo.failLevel(Level_Id, Fail_Reason);
            else {
                LogE("failLevel params error,something is null", null);
            }
        } catch (Exception e) {
            LogE("failLevel error", e);
        }
    }

    /**
     * Task_Id and Task_Type are both required through getString. A missing key ends in the catch
     * without calling QHStatDo.startTask.
     */
    public void startTask(JSONObject info) {
        LogD("startTask(" + info.toString() +")invoked!");
        try {
            String Task_Id = info.getString("Task_Id");

            String Task_Type = info.getString("Task_Type");

            if ((Task_Id != null) && (Task_Type != null))
                QHStatDo.startTask(Task_Id, Task_Type);
            else {
                LogE("startTask params error,something is null",
                        null);
            }
        } catch (Exception e) {
            LogE("startTask error", e);
        }
    }

    /**
     * Takes the task id as a plain string and forwards it to QHStatDo.finishTask.
     */
    public void finishTask(String info) {
        LogD("finishTask(" + info.toString() +")invoked!");
        try {
            QHStatDo.finishTask(info);
        } catch (Exception e) {
            LogE("finishTask error", e);
        }
    }

    /**
     * Both Task_Id and Fail_Reason are required. A missing key is logged through the catch and
     * nothing is sent.
     */
    public void failTask(JSONObject info) {
        LogD("failTask(" + info.toString() +")invoked!");
        try {
            String Task_Id = info.getString("Task_Id");

            String Fail_Reason = info.getString("Fail_Reason");

            if ((Task_Id != null) && (Fail_Reason != null))
                QHStatDo.failTask(Task_Id, Fail_Reason);
            else {
                LogE("failTask params error,something is null", null);
            }
        } catch (Exception e) {
            LogE("failTask error", e);
        }
    }
    
    /**
     * Looks up a remote config value by "key" and falls back to "def_value". If either key is
     * missing, the resulting exception is logged and "" is returned.
     */
    public String getConfParameter(JSONObject info) {
        LogD("getConfParameter(" + info.toString() +")invoked!");
        String result = "";
        try {
            String key = info.getString("key");
            String defValue = info.getString("def_value");
            if ((key != null) && (defValue != null))
                result = QHStatDo.getConfParameter(mContext, key, defValue);
            else {
                LogE("failLevel params error,something is null", null);
            }
        } catch (Exception e) {
            LogE("failLevel error", e);
        }
        
        // Holds the SDK's answer, or "" when the lookup was skipped or failed.
        return result;
    }
    
}
