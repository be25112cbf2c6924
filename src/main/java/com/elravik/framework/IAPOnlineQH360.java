/*
 * Runs a 360 in-app payment as a chain of asynchronous steps that all report through payResult to
 * IAPWrapper.onPayResult. The constructor reads the app name and exchange rate and initializes the
 * SDK on the main thread if needed. payForProduct stores the product table in curProductInfo,
 * checks initialization and network, and logs the user in when required. getOrderId then requests
 * a server order id, which is stored in mOrderId. getPayIntent turns the product into a payment
 * Bundle and launches ContainerActivity through Matrix.invokeActivity. The SDK's error_code is
 * mapped to a plugin result code. Each failure along the chain ends the flow with its own code
 * instead of throwing.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elravik.Util.SdkHttpListener;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.Hashtable;

import org.json.JSONObject;

public class IAPOnlineQH360 implements InterfaceIAP {
    
    private static final String LOG_TAG = "IAPOnlineQH360";

    /**
     * Must be an Activity because the payment screen is launched from it; the cast in the
     * constructor throws ClassCastException for any other Context.
     */
    private Activity mContext = null;
    /**
     * Always this instance. It is passed to IAPWrapper.onPayResult and its class is used to
     * rewrite the notify URL.
     */
    private IAPOnlineQH360 mAdapter = null;
    /**
     * getPayIntent passes this through IAPWrapper.replaceNotifyURL and stores the result back, so
     * each later payment starts from the already rewritten value.
     */
    private String notifyUrl = "http://pay.payments.example/v5/QihuPayNotice/qihuPayNotice/";
    private String mAppName = null;
    /**
     * Filled from the server's data.order_id before the payment screen opens. It is sent as
     * app_order_id and returned by getOrderId().
     */
    private String mOrderId = null;
    private String mExchangeRate = null;
    /**
     * Kept in a field so the login callback can continue with the product chosen in payForProduct.
     * A second payForProduct before login finishes replaces it.
     */
    private Hashtable<String, String> curProductInfo = null;

    public IAPOnlineQH360(Context context) {
        mContext = (Activity) context;
        mAdapter = this;
        
        configDeveloperInfo(PluginHelper.getParamsInfo());
    }
    
    /**
     * Reads QHAppName and QHExchangeRate from the plugin parameters, then queues SDK
     * initialization on the main thread.
     */
    private void configDeveloperInfo(final Hashtable<String, String> cpInfo) {
        LogD("configDeveloperInfo(" +cpInfo.toString() +")invoked!");
        try {
            mAppName = cpInfo.get("QHAppName");
            mExchangeRate = cpInfo.get("QHExchangeRate");
            
            PluginWrapper.runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    // Init runs and is reported only when the shared QH360Wrapper is not yet
                    // initialized. For example, a second adapter created after success reports
                    // neither 5 nor 6.
                    if(!QH360Wrapper.getInstance().SDKInited()) {
                        if(QH360Wrapper.getInstance().initSDK(mContext, cpInfo)) {
                            payResult(5, "init success");
                        } else {
                            payResult(6, "init failed");
                        }
                    }
                }
            });
        } catch(Exception e) {
            LogE("configDeveloperInfo error", e);
            payResult(6, "configDeveloperInfo error");
        }
    }

    /**
     * Failures are checked in order: SDK not initialized gives 1, no network gives 3. Otherwise an
     * unlogged user goes through userLogin first, and both paths continue in getOrderId.
     */
    @Override
    public void payForProduct(Hashtable<String, String> info) {
        LogD("payForProduct(" + info.toString() + ")invoked!");
        curProductInfo = info;
        
        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                if(!QH360Wrapper.getInstance().SDKInited()) {
                    payResult(1, "inited fialed!");
                } else if(!PluginHelper.networkReachable(mContext)){
                    payResult(3, "Network not available!");
                } else {
                    if (!QH360Wrapper.getInstance().isLogined()) {
                        userLogin();
                    } else {
                        getOrderId(curProductInfo);
                    }
                }
            }
            
        });
    }
    
    /**
     * Opens the 360 login. On success the stored curProductInfo proceeds to order creation. On
     * failure the SDK message, or "login failed" when it is null, is reported with code 1.
     */
    public void userLogin() {
        QH360Wrapper.getInstance().userLogin(mContext, 257, new ILoginCallback() {

            @Override
            public void onSuccessed(int flag, String msg) {
                getOrderId(curProductInfo);
            }

            @Override
            public void onFailed(int flag, String msg) {
                if(msg == null) {
                    payResult(1, "login failed");
                } else {
                    payResult(1, msg);
                }
            }
            
        });
    }

    @Override
    public void setDebugMode(boolean debug) {
        LogD("setDebugMode(" + debug +") invoked! it is not used.");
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
     * Builds the order request from the product and the 360 user id. A null result ends the flow
     * with code 4 before any network call.
     */
    private void getOrderId(Hashtable<String, String> productInfo) {
        
        Hashtable<String, String> orderInfo = IAPWrapper.getOrderInfo(productInfo, QH360Wrapper.getInstance().getUserID());
        
        if(orderInfo == null) {
            payResult(4, "something is null");
            return;
        }
        
        // The plugin id is added so the order request carries it along with the product fields.
        orderInfo.put("plugin_id", getPluginId());
        LogD("orderInfo:" + orderInfo.toString());
        IAPWrapper.getPayOrderId(mContext, orderInfo, new SdkHttpListener() {

            @Override
            public void onResponse(String msg) {
                LogD(msg);
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    String status = jsonObject.getString("status");

                    // Any status other than "ok" ends with code 1. A missing status or data field
                    // throws inside the try and also ends with code 1, carrying the exception
                    // text.
                    if (status == null || !status.equals("ok")) {
                        payResult(1, "status error");
                    } else {
                        JSONObject dataJsonObj = jsonObject.getJSONObject("data");

                        mOrderId = dataJsonObj.getString("order_id");
                        // getPayIntent runs inside this try, so a bad Product_Count or
                        // Product_Price there is reported as code 1 through this catch.
                        getPayIntent(productInfo);
                    }
                } catch (Exception e) {
                    LogE("getPayOrderId response error", e);
                    payResult(1, e.toString());
                }
            }

            @Override
            public void onError() {
                // A transport failure of the order request is reported with code 3, like the
                // network check in payForProduct.
                payResult(3, "getPayOrderId onError");
            } 
        });
    }
    
    /**
     * Converts the product table into the 360 payment Bundle. A null or non-numeric Product_Count
     * or Product_Price throws NumberFormatException back to getOrderId's handler.
     */
    private void getPayIntent(Hashtable<String, String> productInfo) {
        final String id = productInfo.get("Product_Id");
        final String strName = productInfo.get("Product_Name");
        final String  strPrice= productInfo.get("Product_Price");
        final String strCount = productInfo.get("Product_Count");
        final String strRole_Id = productInfo.get("Role_Id");
        final String strRole_Name = productInfo.get("Role_Name");
        String strExt = productInfo.get("EXT");

        // Counts below 1 become 1. For example, price "6" and count "3" give 18.0, which becomes
        // 1800 below. Price "0.5" and count "0" give count 1 and money 0.5, which becomes 50 and
        // is raised to 100. The int cast truncates rather than rounds.
        int count = Integer.parseInt(strCount) < 1 ? 1 : Integer.parseInt(strCount);
        float money = Float.parseFloat(strPrice) * count;
        // amount is sent in hundredths, with a minimum of 100
        int payMoney = (int)(money * 100.0f) < 100 ? 100 : (int) (money * 100.0f);
        
        notifyUrl = IAPWrapper.replaceNotifyURL(mAdapter.getClass(), notifyUrl);
        
        Bundle bundle = new Bundle();
        // Token, user id and orientation come from the shared QH360Wrapper, so they reflect the
        // login that just completed.
        bundle.putBoolean("screen_orientation", QH360Wrapper.getInstance().isLandscape());
        bundle.putString("access_token", QH360Wrapper.getInstance().getmToken());
        bundle.putString("qihoo_user_id", QH360Wrapper.getInstance().getUserID());
        bundle.putString("amount", String.valueOf(payMoney));
        bundle.putString("rate", mExchangeRate);
        bundle.putString("product_name", strName);
        bundle.putString("product_id", id);
        bundle.putString("notify_uri", notifyUrl);
        bundle.putString("app_name", mAppName);
        bundle.putString("app_user_name", strRole_Name);
        bundle.putString("app_user_id", strRole_Id);
        bundle.putString("app_order_id", mOrderId);

        // app_ext_1 is added only for a non-null, non-empty EXT value.
        if (!TextUtils.isEmpty(strExt)) {
            bundle.putString("app_ext_1", strExt);
        }
        bundle.putInt("function_code", 1025);
        final Intent intent = new Intent(mContext, ContainerActivity.class);
        intent.putExtras(bundle);
        LogD("pay params:" + intent.toString());
        
        // The payment screen is launched on the main thread. Any exception from invokeActivity is
        // reported as code 1.
        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                try {
                    Matrix.invokeActivity(mContext, intent, new IDispatcherCallback() {

                        @Override
                        public void onFinished(String data) {
                            LogD("pay onFinished(" + data + ")");
                            try {
                                JSONObject jsonRes = new JSONObject(data);
                                int state = jsonRes.getInt("error_code");
                                String msg = jsonRes.getString("error_msg");
                                int ReCode = 1;
                                
                                // Maps error_code to a plugin code: 0 gives 0, -1 gives 2, 1 gives
                                // 1, -2 gives 4, and any other value keeps the default 1. A
                                // missing error_code or error_msg throws and is reported as code 1
                                // in the catch.
                                switch (state) {
                                case 0:
                                    ReCode = 0;
                                    break;
                                case -1:
                                    ReCode = 2;
                                    break;
                                case 1:
                                    ReCode = 1;
                                    break;
                                case -2:
                                    ReCode = 4;
                                    break;
                                default:
                                    break;
                                }
                                payResult(ReCode, msg);
                            } catch (Exception e) {
                                LogE("pay onFinished error", e);
                                payResult(1, "pay onFinished error");
                            }
                        }

                    });
                } catch (Exception e) {
                    LogE("payInSDK error", e);
                    payResult(1, "payInSDK error");
                }
            }
            
        });
        
    }

    @Override
    public String getPluginId() {
        return QH360Wrapper.getInstance().getPluginId();
    }

    @Override
    public String getOrderId() {
        return mOrderId;
    }
    
    /**
     * Single exit point for every outcome, from init (5, 6) through payment. It always logs the
     * pair before passing it to IAPWrapper with this adapter.
     */
    private void payResult(int ret, String msg) {
        LogD("payResult( " +ret +", " +msg +") invoked!");
        IAPWrapper.onPayResult(mAdapter, ret, msg);
    }
    
    /**
     * Always uses the three-argument PluginHelper.LogE, so callers here always pass an exception.
     */
    protected void LogE(String msg, Exception e) {
        PluginHelper.LogE(LOG_TAG, msg, e);
    }

    protected void LogD(String msg) {
        try {
            PluginHelper.LogD(LOG_TAG, msg);
        } catch (Exception e) {
            LogE("LogD error", e);
        }
    }
}
