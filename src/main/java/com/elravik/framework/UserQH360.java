/*
 * Implements the InterfaceUser plugin on top of QH360Wrapper and Matrix. The constructor reads the
 * developer parameters from PluginHelper and initialises the SDK on the main thread. Login,
 * logout, exit and the other SDK actions post their work to the main thread and build an intent
 * carrying a numeric "function_code". Each reports its outcome through actionResult, which
 * forwards a code and a message to UserWrapper.onActionResult. Login and account switch reuse
 * QH360Wrapper.userLogin, logout clears the wrapper's login state, and antiAddictionQuery and
 * realNameRegister start a login instead when no user is logged in.
 */
package com.elravik.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.lang.reflect.Method;
import java.util.Hashtable;

import org.json.JSONObject;

public class UserQH360 implements InterfaceUser{
	
	protected static String LOG_TAG = "UserQH360"; 
    
    private Context mContext = null;
    
    /**
     * Always this object; it is passed to UserWrapper.onActionResult so that results are
     * attributed to this plugin instance.
     */
    private InterfaceUser mAdapter = null;
    
    /**
     * Initialisation starts at once, and its outcome arrives later as action code 0 or 1.
     */
    public UserQH360(Context context){
    	mContext = context;
    	mAdapter = this;
    	configDeveloperInfo(PluginHelper.getParamsInfo());
    }
    
    private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
    	LogD("configDeveloperInfo(" + cpInfo.toString() +")invoked!");
    	PluginWrapper.runOnMainThread(new Runnable() {
        	@Override
        	public void run() {
        		// When the wrapper is already initialised nothing is reported, so a second
        		// UserQH360 instance gets no code 0 or 1.
        		if (! QH360Wrapper.getInstance().SDKInited()){
	                if (QH360Wrapper.getInstance().initSDK( mContext, cpInfo)) {
	                	actionResult(0, "init success");
	                } else {
	                	actionResult(1, "init failed");
	                }
        		}
        	}
        });
    }

	@Override
	public void login() {
		PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	// Without init it reports code 5 and opens no login UI. On success code 2 is sent
            	// whatever flag the wrapper gives, and failures pass the wrapper's flag through,
            	// which is 5 or 6.
            	if (! QH360Wrapper.getInstance().SDKInited()){
            		actionResult(5, "init failed");
            	}else{
	                // Mode 257 becomes the login intent's function_code; accountSwitch uses 258.
	                QH360Wrapper.getInstance().userLogin(mContext, 257, new ILoginCallback() {
	                    @Override
	                    public void onSuccessed(int flag, String openId){
	                    	//login successed
	                        actionResult(2, openId);
	                    }
	                    
	                    @Override
	                    public void onFailed(int flag, String description){
	                    	//login failed
	                    	actionResult(flag, description);
	                    }
	                } );
            	}
            }
        });
	}

	@Override
	public boolean isLogined() {
		return QH360Wrapper.getInstance().isLogined();
	}

	@Override
	public String getUserID() {
		return QH360Wrapper.getInstance().getUserID();
	}

	@Override
	public void setDebugMode(boolean debug) {
		LogD("setDebugMode(" + debug + ") invoked! it is not used." );
	}

	@Override
	public String getPluginVersion() {
		return QH360Wrapper.getInstance().getPluginVersion();
	}
	
	@Override
    public String getSDKVersion() {
        return QH360Wrapper.getInstance().getSDKVersion();
    }

	@Override
	public String getPluginId(){
	    return QH360Wrapper.getInstance().getPluginId();
	}
	
    @Override
    public boolean isSupportFunction(String methodName) {
        LogD("isSupportFunction("+methodName+") invoked!");
        Method[] methods = UserQH360.class.getMethods();
        for (int i=0; i<methods.length; i++) {
            if(methods[i].getName().equals(methodName)) {
                return true;
            }
        }
        return false;
    }
	
	
	/**
	 * Runs through Matrix.execute with an intent that names no component. errno 0, which includes
	 * a missing errno because optInt defaults to 0, clears the wrapper's login state and reports
	 * code 7 with errmsg. Any other errno, null data or bad JSON reports code 8.
	 */
	public void logout() {
		PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	if (! QH360Wrapper.getInstance().SDKInited()){
            		actionResult(8, "SDK init failed");
            	}else{
	                Intent intent = getLogoutIntent();
	                Matrix.execute(mContext, intent, new IDispatcherCallback() {
	                    @Override
	                    public void onFinished(String data) {
	                        if(data==null){
	                        	actionResult(8, "");
	                        }else{
	                            try {
	                                JSONObject json = new JSONObject(data);
	                                
	                                int errno = json.optInt("errno");
	                                String errmsg = json.optString("errmsg");
	                                switch (errno) {
	                                case 0:
	                                    QH360Wrapper.getInstance().setLogin(false);
	                                    actionResult(7, errmsg);
	                                    break;
	                                default:
	                                    actionResult(8, errmsg);
	                                    break;
	                                }
	                            } catch (Exception e) {
	                                LogE("logout onFinished error", e);
	                                actionResult(8, data);
	                            }
	                        }
	                    }
	                } );
            	}
            }
        });
	}
	
	
	/**
	 * Carries only function_code 265, with no target class or orientation, unlike the
	 * ContainerActivity intents.
	 */
	private Intent getLogoutIntent() {
        Intent intent = new Intent();
        intent.putExtra("function_code", 265);
        return intent;
	}
	
	/**
	 * A "which" value of 0 does nothing. Any other value reports code 12 with the label and
	 * destroys Matrix. Null data, bad JSON or a missing "which" or "label" throws, and is only
	 * logged, with no action result.
	 */
	public void exit() {
		PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                final Intent intent = getQuitIntent( QH360Wrapper.getInstance().isLandscape() );
                Matrix.invokeActivity(mContext, intent, new IDispatcherCallback() {
                    @Override
                    public void onFinished(String data) {
                        try {
                            LogD("onFinished(" +data+")");
                            JSONObject jsonObj = new JSONObject(data);
                            int which = jsonObj.getInt("which");
                            String label = jsonObj.getString("label");
                            switch (which) {
                            case 0:
                            	break;
                            default:
                            	actionResult(12, label);
                            	Matrix.destroy(mContext);
                            	break;
                            }
                        } catch (Exception e) {
                            LogE("exit onFinished error", e);
                        }
                    }
                });
            }
        });
	}
	
	/**
	 * The orientation comes from the caller, and function_code 2050 selects the screen
	 * ContainerActivity shows.
	 */
	private Intent getQuitIntent( boolean isLandScape ) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandScape);
        bundle.putInt("function_code", 2050);
        Intent intent = new Intent(mContext, ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }
	
	/**
	 * When no user is logged in, only login() runs and the query is not retried, so the caller
	 * sees a login result code and must call again.
	 */
	public void antiAddictionQuery() {
	    if(!isLogined()){
	        login();
	    }else{
            PluginWrapper.runOnMainThread(new Runnable() {
                
                @Override
                public void run() {
                    // Passes the wrapper's current user id and token; the SDK's result string is
                    // forwarded unparsed as code 13.
                    Intent intent = getAntiAddictionIntent(QH360Wrapper.getInstance().getUserID(), QH360Wrapper.getInstance().getmToken()) ;
                    Matrix.execute(mContext, intent, new IDispatcherCallback() {
                        @Override
                        public void onFinished(String data) {
                            actionResult(13, data);
                        }
                    });
                }
            });
	    }
	}
	
	/**
	 * The bundle carries the token and user id together with function_code 2052.
	 */
	private Intent getAntiAddictionIntent(String qihooUserId, String accessToken) {
        Bundle bundle = new Bundle();
        bundle.putString("access_token", accessToken);
        bundle.putString("qihoo_user_id", qihooUserId);
        bundle.putInt("function_code", 2052);
        final Intent intent = new Intent(mContext, ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

	/**
	 * Behaves like antiAddictionQuery: it falls back to login() when no user is logged in, and
	 * otherwise forwards the raw result as code 14.
	 */
	public void realNameRegister() {
	    if(!isLogined()){
	        login();
	    }else{
            PluginWrapper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Always asks for a transparent background and passes the current orientation
                    // and user id.
                    final Intent intent = getRealNameRegisterIntent(QH360Wrapper.getInstance().isLandscape(), true, QH360Wrapper.getInstance().getUserID());
                    Matrix.invokeActivity(mContext, intent, new IDispatcherCallback() {
                        @Override
                        public void onFinished(String data) {
                            actionResult(14, data);
                        }
                    });
                }
            });
	    }
	}
	
	private Intent getRealNameRegisterIntent(boolean isLandScape, boolean isBgTransparent, String qihooUserId) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandScape);
        bundle.putBoolean("login_bg_transparent", isBgTransparent);
        bundle.putString("qihoo_user_id", qihooUserId);
        bundle.putInt("function_code", 260);
        Intent intent = new Intent(mContext, ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }
	
	/**
	 * No init check is made here. Success maps to code 15 and every failure to 16, whatever flag
	 * the wrapper gives. A failed switch leaves the user logged out, because the wrapper clears
	 * its login state on every failure path.
	 */
	public void accountSwitch() {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                QH360Wrapper.getInstance().userLogin(mContext, 258, new ILoginCallback() {
                    @Override
                    public void onSuccessed(int flag, String openId){
                        //Switch account successed
                        actionResult(15, openId);
                    }
                    
                    @Override
                    public void onFailed(int flag, String description){
                        //Switch account failed
                        actionResult(16, description);
                    }
                });
            }
        });
	}
	
	public void enterPlatform() {
		PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                final Intent intent = getBBSIntent( QH360Wrapper.getInstance().isLandscape() );
                // The callback is null, so code 9 is reported right after the activity is
                // requested, not when the user leaves it.
                Matrix.invokeActivity(mContext, intent, null);
                actionResult(9, "platform enter");
            }
        });
	}

	private Intent getBBSIntent(boolean isLandScape) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandScape);
        bundle.putInt("function_code", 2049);
        Intent intent = new Intent(mContext, ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }
	
	/**
	 * Single reporting path for this class. It carries codes 0/1 for init, 2/5/6 for login, 7/8
	 * for logout, 9 for platform entry, 12 for exit, 13 and 14 for the two queries, and 15/16 for
	 * account switch.
	 */
	public void actionResult(int code, String msg) {
    	LogD( "actionResult( " + code + ", " + msg + ") invoked!");
    	UserWrapper.onActionResult(mAdapter, code, msg);
    }
	
	protected void LogE(String msg, Exception e) {
        PluginHelper.LogE(LOG_TAG,msg,e);
    }
	
	/**
	 * Logging failures are passed to LogE instead of propagating.
	 */
	protected void LogD(String msg) {
		try 
		{
			PluginHelper.LogD(LOG_TAG, msg);
		} catch (Exception e) {
			LogE("LogD error", e);
		}
		
	}
	
}
