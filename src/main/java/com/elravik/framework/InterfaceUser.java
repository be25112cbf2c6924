package com.elravik.framework;

/**
 * What a game calls on a user (sign-in) plug-in.
 */
public interface InterfaceUser {

    public void login();

    public boolean isLogined();

    public String getUserID();

    public void setDebugMode(boolean debug);

    public String getPluginVersion();

    public String getSDKVersion();

    public String getPluginId();

    /**
     * Takes a plain method name; the tests expect logout supported and share not.
     */
    public boolean isSupportFunction(String methodName);
}
