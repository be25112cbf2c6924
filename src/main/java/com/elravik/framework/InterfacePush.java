/*
 * Declares start and close, adding and removing an alias or a tag list, a debug switch, and two
 * version queries.
 */
package com.elravik.framework;

import java.util.ArrayList;

/**
 * What a game calls on a push plug-in.
 */
public interface InterfacePush {

    public void startPush();

    public void closePush();

    public void setAlias(String alias);

    public void delAlias(String alias);

    public void setTags(ArrayList<String> tags);

    public void delTags(ArrayList<String> tags);

    public void setDebugMode(boolean debug);

    public String getSDKVersion();

    public String getPluginVersion();
}
