/*
 * Adapts the framework push interface to QPushAgent. The constructor stores the context, records
 * itself as the static adapter returned by getAdapter, and queues QPushAgent.init on the main
 * thread. Enable, disable, alias and tag calls then go straight to QPushAgent with the stored
 * context on the caller's thread. delAlias and delTags only log.
 */
package com.elravik.framework;

import android.content.Context;

import com.qihoo.psdk.QPushAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class PushQH360 implements InterfacePush {
    
    private static final String LOG_TAG = "PushQH360";
    private Context    mContext  = null;
    /**
     * Static, so it holds the most recently constructed instance, or null before any is created.
     */
    private static PushQH360 mAdapter = null;

    public PushQH360(Context context) {
        mContext = context;
        mAdapter = this;
        
        configDeveloperInfo(PluginHelper.getParamsInfo());
    }
    
    /**
     * Static so code without an instance can log under this tag. A null exception selects the
     * two-argument PluginHelper.LogE.
     */
    public static void LogE(String msg, Exception e) {
        if(e == null)
            PluginHelper.LogE(LOG_TAG, msg);
        else
            PluginHelper.LogE(LOG_TAG, msg, e);
    }

    public static void LogD(String msg) {
        try {
            PluginHelper.LogD(LOG_TAG, msg);
        } catch (Exception e) {
            LogE("LogD error", e);
        }
    }
    
    /**
     * The parameter table is only logged; QPushAgent.init needs just the context and runs on the
     * main thread.
     */
    private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        LogD("configDeveloperInfo(" +cpInfo.toString() +")invoked!");
        
        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                QPushAgent.init(mContext);
            }
        });
    }


    @Override
    public void startPush() {
        LogD("startPush() invoked!");
        QPushAgent.enable(mContext);
    }

    @Override
    public void closePush() {
        LogD("closePush() invoked!");
        QPushAgent.disable(mContext);
    }
    

    /**
     * Forwards the alias to QPushAgent.setAlias after writing the debug line.
     */
    @Override
    public void setAlias(String alias) {
        LogD("Xinge Push is not support setAlias");
        QPushAgent.setAlias(mContext, alias);
    }

    @Override
    public void delAlias(String alias) {
        LogD("Xinge Push is not support delAlias");
    }

    @Override
    public void setTags(ArrayList<String> arrayList) {
        LogD("setTags(" + arrayList.toString() +") invoked!");
        // Copying into a HashSet collapses duplicates and drops order. For example, ["a","b","a"]
        // is sent as {"a","b"}.
        Set<String> set = new HashSet<String>(arrayList);
        QPushAgent.setTags(mContext, set);
    }

    @Override
    public void delTags(ArrayList<String> tags) {
        LogD("delTags(" + tags.toString() +") invoked!");
    }
    
    /**
     * Registration and app ids are read live from QPushAgent on each call rather than cached here.
     */
    public String getRegisterId() {
        return QPushAgent.getRegisterId(mContext);
    }
    
    public String getAppId() {
        return QPushAgent.getAppId(mContext);
    }

    @Override
    public void setDebugMode(boolean bDebug) {
        LogD("setDebugMode(" + bDebug +") invoked! it is not used.");
    }

    @Override
    public String getSDKVersion() {
        LogD("getPluginVersion() invoked!");
        return QH360Wrapper.getInstance().getSDKVersion();
    }

    @Override
    public String getPluginVersion() {
        LogD("getPluginVersion() invoked!");
        return QH360Wrapper.getInstance().getPluginVersion();
    }
    
    /**
     * Lets static code reach the push adapter, such as code without a reference to the instance.
     * It returns null until the constructor has run.
     */
    public static PushQH360 getAdapter() {
        return mAdapter;
    }

}
