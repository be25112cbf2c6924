/*
 * Keeps the shared login state for the game-center SDK. One instance, created lazily, records
 * whether Matrix was initialised, the current access token, a login flag and the parsed user info.
 * initSDK reads four boolean switches from the developer parameter table, schedules Matrix.init on
 * the main thread and registers an activity callback that destroys Matrix when the activity is
 * destroyed. userLogin opens ContainerActivity, takes a token from its JSON result and passes it
 * to parseAuthorizationCode, which exchanges it through UserWrapper.getAccessToken and stores the
 * user info. Every failure path clears both the login flag and the user info before it reports to
 * the ILoginCallback.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elravik.Util.SdkHttpListener;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.Hashtable;

import org.json.JSONObject;

public class QH360Wrapper {
    
    /**
     * Created on the first getInstance call without locking, so all callers share this one set of
     * login state.
     */
    private static QH360Wrapper mInstance = null;
    
    /**
     * Set true on entering initSDK and set again after Matrix.init runs on the main thread;
     * setInited lets other code overwrite it.
     */
    private boolean mInited = false;
    /**
     * Holds the access token read from the login result's "data" field; it is attached to
     * mUserInfo after a successful exchange and is not cleared by failures or by setLogin(false).
     */
    private String mToken = null;
    private boolean mLogined = false;
    /**
     * Non-null only after a successful token exchange; getUserID returns "" while it is null.
     */
    private QihooUserInfo mUserInfo = null;
    
    /**
     * Context from the first initSDK call; it is cast to Activity for Matrix.init and passed to
     * Matrix.destroy.
     */
    private Context mContext = null;
    
    /**
     * Concatenates to "2.2.0_1.1.8", whose second part equals SDK_VERSION.
     */
    private final static String PLUGIN_VERSION = "2.2.0"+"_"+"1.1.8";
    private final static String PLUGIN_ID = "2";
    private final static String SDK_VERSION = "1.1.8";
    
    /**
     * Each switch defaults to true, but initSDK overwrites it with false unless its parameter is
     * exactly the string "true".
     */
    private boolean mIsAutoLoginSwitch = true;
    private boolean mIsHideWellcom = true;
    private boolean mIsAutoLoginNoUI = true;
    private boolean mIsALFailedShowLogin = true;
    
    private static final String CHANNEL="360";
    private static final String LOG_TAG = "QH360Wrapper";
    
    public static QH360Wrapper getInstance(){
        if( mInstance == null ){
            mInstance = new QH360Wrapper();
        }
        return mInstance;
    }
    
    /**
     * Only a call made while mInited is false does any work; later calls just return the flag. A
     * missing key is not an error and only yields false. A null cpInfo throws on the first get,
     * and the catch then resets mInited and returns false.
     */
    public boolean initSDK(Context context, Hashtable<String, String> cpInfo ) {
        if (! mInited){
            mContext = context;
            mInited = true;
            try {
                
                String autologinswitch = cpInfo.get("QHAutoLoginSwitch");
                // For example, "true" gives true, while "TRUE", "1" or a missing key give false,
                // because equals is case-sensitive.
                mIsAutoLoginSwitch = (autologinswitch!=null && autologinswitch.equals("true"));
                
                String hidewellcom = cpInfo.get("QHHideWellcom");
                mIsHideWellcom = (hidewellcom !=null && hidewellcom.equals("true"));
                
                String autologinnoui = cpInfo.get("QHAutoLoginNoUI");
                mIsAutoLoginNoUI = (autologinnoui !=null && autologinnoui.equals("true"));
                
                String alfailedshowlogin = cpInfo.get("QHALFailedShowLogin");
                mIsALFailedShowLogin = (alfailedshowlogin !=null && alfailedshowlogin.equals("true"));
                
                LogD("mIsAutoLoginSwitch="+mIsAutoLoginSwitch+",mIsHideWellcom="+mIsHideWellcom+
                        ",mIsAutoLoginNoUI="+mIsAutoLoginNoUI+",mIsALFailedShowLogin="+mIsALFailedShowLogin);
                
            } catch (Exception e) {
                LogE("some data in developInfo are empty", e);
                mInited = false;
                return mInited;
            }
            
            // Matrix.init needs an Activity, so the context given to initSDK must be one, or the
            // cast fails inside this Runnable.
            PluginWrapper.runOnMainThread(new Runnable() {
                public void run() {
                    Matrix.init((Activity)mContext);
                    mInited = true;
                    LogD("init success");
                }
            });
            
            // Hooks the host activity's lifecycle so that Matrix.destroy runs when it is
            // destroyed.
            setActivityCallback();
            
        }
        
        return mInited;
    }
    
    public String getSDKVersion() {
        return SDK_VERSION;
    }
    
    public String getPluginVersion() {
        return PLUGIN_VERSION;
    }
    
    public String getPluginId() {
        return PLUGIN_ID;
    }
    
    /**
     * Anything other than exactly "landscape", including null, yields false.
     */
    public boolean isLandscape(){
        String curOrientation = PluginHelper.getApplicationOrientation();
        return "landscape".equals( curOrientation );
    }
    
    /**
     * The mode becomes the "function_code" extra; UserQH360 passes 257 for login and 258 for
     * account switch. The login result is delivered asynchronously to the dispatcher callback
     * below.
     */
    public void userLogin( final Context context, final int mode, final ILoginCallback callback ){
        PluginWrapper.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                final Intent intent = new Intent(context, ContainerActivity.class);
                intent.putExtra("function_code", mode );
                intent.putExtra("screen_orientation", isLandscape());
                intent.putExtra("show_autologin_switch", mIsAutoLoginSwitch);
                
                Matrix.invokeActivity(context, intent, new IDispatcherCallback() {
                    public void onFinished(String data) {
                        LogD("onFinished(" + data+")");
                        // A null result is reported with flag 6, the same flag that errno -1 gets.
                        if(data==null){
                            mLogined = false;
                            mUserInfo = null;
                            callback.onFailed(6, "");
                        }else{
                            try {
                                JSONObject json = new JSONObject(data);
                                
                                // optInt gives 0 when "errno" is absent, so a result without that
                                // key is treated as success and its "data" field is parsed for a
                                // token.
                                int errno = json.optInt("errno");
                                switch (errno) {
                                case 0:
                                    String dataStr = json.optString("data");
                                    TokenInfo tInfo = TokenInfo.parseJson(dataStr);
                                    mToken = tInfo.getAccessToken();
                                    // Login does not finish here: mLogined stays unchanged until
                                    // the asynchronous exchange reports back.
                                    parseAuthorizationCode(context,callback, mToken);
                                    break;
                                case -1:
                                    mLogined = false;
                                    mUserInfo = null;
                                    callback.onFailed(6, "" + data);
                                    break;
                                default:
                                    mLogined = false;
                                    mUserInfo = null;
                                    callback.onFailed(5, "" + data);
                                    break;
                                }
                            } catch (Exception e) {
                                LogE("login onFinished error", e);
                                mLogined = false;
                                mUserInfo = null;
                                callback.onFailed(5, "login onFinished error");
                            }
                        }
                    }
                });
            }
        });
	}
    
    public boolean SDKInited(){
    	return mInited;
    }
    
    /**
     * Setting false makes the next initSDK call run its setup again.
     */
    public void setInited(boolean bInit){
    	mInited = bInit;
    }
    
    public boolean isLogined(){
        return mLogined;
    }
    
    /**
     * Clearing the login drops mUserInfo but keeps mToken.
     */
    public void setLogin(boolean isLogin){
        mLogined = isLogin;
        if(!isLogin){
            mUserInfo = null;
        }
    }
    
    /**
     * Returns "" rather than null when no user info is held.
     */
    public String getUserID(){
        return ( mUserInfo !=null ) ? mUserInfo.getId() : "";
    }
    
    public void setDebugMode( boolean bDebug ){
        LogD("setDebugMode("+bDebug+") invoked! it is not used.");
    }
    
    public String getmToken(){
        return mToken;
    }
    
    /**
     * Exchanges the SDK token for user info through UserWrapper.getAccessToken. Success requires
     * "status" equal to "ok". The response's "ext" field is then passed to the callback with flag
     * 2.
     */
    public void parseAuthorizationCode( final Context curCtx,final ILoginCallback callback, String authorization_code ){
        // Request parameters: plugin id "2", the CHANNEL constant, and the SDK token (mToken when
        // called from userLogin) under "token".
        Hashtable<String, String> accessTokenParams = new Hashtable<String, String>();
        accessTokenParams.put("plugin_id", getPluginId() );
        accessTokenParams.put("channel", CHANNEL );
        accessTokenParams.put("token", authorization_code );
        
        LogD("getaccesstoken params: " + accessTokenParams.toString() );
        UserWrapper.getAccessToken( curCtx, accessTokenParams, new SdkHttpListener() {
            @Override
            public void onResponse(String response) {
                LogD("getAccessToken response:" + response);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String status = jsonObj.optString("status");
                    // optString gives "" for a missing key, so a response without "status" takes
                    // the failure branch.
                    if( status!=null && status.equals("ok") ){
                        mLogined = true;
                        // mUserInfo is replaced only on success. The failure paths here clear
                        // mLogined and mUserInfo.
                        mUserInfo = QihooUserInfo.parseJson(response);
                        
                        // A missing "ext" becomes "" through optString, so the callback receives
                        // an empty string rather than null.
                        String ext = jsonObj.optString("ext");
                        if( ext == null ){
                            ext = "";
                        }
                        // Must follow parseJson, since it attaches the SDK token to the newly
                        // replaced user info.
                        mUserInfo.setAccessToken(mToken);
                        
                        callback.onSuccessed(2, ext);
                        
                    }else{
                        mLogined = false;
                        mUserInfo = null;
                        String error_no = jsonObj.optString("error_no");
                        String error = jsonObj.optString("error");
                        // For example, error_no "10" and error "bad" produce
                        // "error_no=10error=bad", with no separator between the two parts.
                        callback.onFailed(5, "error_no=" + error_no + "error=" + error );
                    }
                }  catch (Exception e) {
                    LogE("getAccessToken response error", e);
                    mLogined = false;
                    mUserInfo = null;
                    callback.onFailed(5, "getAccessToken error");
                }
            }
            
            @Override
            public void onError() {
                mLogined = false;
                mUserInfo = null;
                callback.onFailed(5, "getAccessToken onError");
            }
        });
    }

    /**
     * Only onDestroy does work; it passes the context stored by initSDK to Matrix.destroy, and the
     * other hooks are empty.
     */
    protected void setActivityCallback(){
        PluginWrapper.setActivityCallback(new IActivityCallback() {
			
			@Override
			public void onStop() {
				
			}
			
			@Override
			public void onResume() {
				
			}
			
			@Override
			public void onRestart() {
				
			}
			
			@Override
			public void onPause() {

			}
			
			@Override
			public void onNewIntent(Intent intent) {
				
			}
			
			@Override
			public void onDestroy() {
			    Matrix.destroy(mContext);
			}
			
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				
			}
		});
    }
    
    protected void LogE(String msg, Exception e) {
        PluginHelper.LogE(LOG_TAG,msg,e);
    }
    
    /**
     * Any exception from PluginHelper.LogD is routed to LogE, so a logging failure does not reach
     * the caller.
     */
    protected void LogD(String msg) {
    	try
        {
        	PluginHelper.LogD(LOG_TAG, msg);
        }catch (Exception e) {
        	LogE("LogD error", e);
        }
        
    }
}
