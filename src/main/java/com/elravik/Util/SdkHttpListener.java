package com.elravik.Util;

/**
 * Receives the answer of a server request, on the main thread.
 */
public interface SdkHttpListener {

    /**
     * SdkHttpTask calls this only with the non-null body of an HTTP 200 reply.
     */
    public void onResponse(String response);

    public void onError();
}
