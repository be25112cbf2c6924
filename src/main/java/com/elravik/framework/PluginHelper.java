/*
 * Static helpers with no state of their own. The settings lookup rereads the properties resource
 * from the class path on every call. The log methods forward to Android's Log. The orientation and
 * network checks read the system's current state each time they are asked.
 */
package com.elravik.framework;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Settings, logs, orientation and network state for the plug-ins.
 */
public class PluginHelper {

    private static final String PARAMS_FILE = "developerInfo.properties";

    /**
     * The developer's settings, read from developerInfo.properties; empty when the file is missing.
     */
    public static Hashtable<String, String> getParamsInfo() {
        // Each call fills a new table, so callers such as the wrappers can change theirs without
        // affecting other callers.
        Hashtable<String, String> info = new Hashtable<String, String>();
        Properties props = new Properties();
        try {
            InputStream in = PluginHelper.class.getClassLoader().getResourceAsStream(PARAMS_FILE);
            // A missing resource is not an error. The table comes back empty, and lookups such as
            // QHOrderServer then give null.
            if (in != null) {
                props.load(in);
                in.close();
            }
        } catch (Exception e) {
            // A read failure is only logged, and the method still returns whatever the Properties
            // object holds.
            LogE("PluginHelper", "read " + PARAMS_FILE + " error", e);
        }
        for (String key : props.stringPropertyNames()) {
            info.put(key, props.getProperty(key));
        }
        return info;
    }

    public static void LogD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void LogE(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void LogE(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
    }

    public static String getApplicationOrientation() {
        // Reads the system resources' configuration, not a particular activity's. Any value other
        // than landscape, undefined included, is reported as portrait.
        int orientation = Resources.getSystem().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
    }

    public static boolean networkReachable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives false, and so does a network that exists but is not yet
        // connected.
        return info != null && info.isConnected();
    }
}
