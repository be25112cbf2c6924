/*
 * Stand-in for the 360 game SDK's callback type (outside code, not available here): receives the
 * SDK's answer to a request as a JSON string.
 */
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {

    public void onFinished(String data);
}
