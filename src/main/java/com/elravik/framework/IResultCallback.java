package com.elravik.framework;

/**
 * The game's listener: receives every result a plug-in reports, with the plug-in that reported it.
 * The game sets it on UserWrapper and on IAPWrapper.
 */
public interface IResultCallback {

    /**
     * plugin is the InterfaceUser or InterfaceIAP adapter that the wrappers pass.
     */
    public void onResult(Object plugin, int code, String msg);
}
