/*
 * Declares session control, error and event logging, timed events paired by event id between begin
 * and end, a debug switch, and two version queries.
 */
package com.elravik.framework;

import java.util.Hashtable;

/**
 * What a game calls on a statistics plug-in.
 */
public interface InterfaceAnalytics {

    public void startSession();

    public void stopSession();

    public void setSessionContinueMillis(int millis);

    public void setCaptureUncaughtException(boolean isEnabled);

    public void setDebugMode(boolean debug);

    public void logError(String errorId, String message);

    public void logEvent(String eventId);

    public void logEvent(String eventId, Hashtable<String, String> paramMap);

    public void logTimedEventBegin(String eventId);

    public void logTimedEventEnd(String eventId);

    public String getSDKVersion();

    public String getPluginVersion();
}
