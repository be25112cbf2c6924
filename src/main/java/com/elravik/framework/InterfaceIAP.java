package com.elravik.framework;

import java.util.Hashtable;

/**
 * What a game calls on a payment plug-in.
 */
public interface InterfaceIAP {

    public void payForProduct(Hashtable<String, String> info);

    public void setDebugMode(boolean debug);

    public String getSDKVersion();

    public String getPluginVersion();

    public String getPluginId();

    /**
     * The tests expect null after an order that failed before an id arrived.
     */
    public String getOrderId();
}
