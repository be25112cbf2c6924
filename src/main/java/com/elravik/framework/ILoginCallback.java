package com.elravik.framework;

/**
 * Receives the outcome of a login: the result code and the message that goes with it.
 */
public interface ILoginCallback {

    /**
     * Success and failure arrive through separate methods, each with its own code.
     */
    public void onSuccessed(int code, String msg);

    public void onFailed(int code, String msg);
}
