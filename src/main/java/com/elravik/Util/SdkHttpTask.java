/*
 * Each call gets its own background thread, and no state is shared between calls beyond the log
 * tag. request is the only blocking step. It builds the form body, writes it, checks the status
 * and reads the reply. post turns a thrown exception into a null body, and hands the result to
 * PluginWrapper.runOnMainThread, so the listener never runs on the worker thread.
 */
package com.elravik.Util;

import com.elravik.framework.PluginHelper;
import com.elravik.framework.PluginWrapper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

/**
 * Posts a form to a server off the main thread and answers the listener on the main thread:
 * onResponse with the body on HTTP 200, onError otherwise or when the request fails.
 */
public class SdkHttpTask {

    private static final String LOG_TAG = "SdkHttpTask";

    /**
     * Returns at once. Several posts run in parallel, and their answers may reach their listeners
     * in any order.
     */
    public static void post(final String url, final Hashtable<String, String> params, final SdkHttpListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    body = request(url, params);
                } catch (Exception e) {
                    PluginHelper.LogE(LOG_TAG, "post " + url + " error", e);
                }
                // A final copy is needed because the main-thread runnable captures it. Only null
                // means failure, so an empty body with status 200 still goes to onResponse.
                final String response = body;
                PluginWrapper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response == null) {
                            listener.onError();
                        } else {
                            listener.onResponse(response);
                        }
                    }
                });
            }
        }).start();
    }

    private static String request(String url, Hashtable<String, String> params) throws Exception {
        StringBuilder form = new StringBuilder();
        // Hashtable iteration order is unspecified, so the field order in the body is not fixed.
        // An empty table sends an empty body.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            // For example, the key Role_Name with the value "A B" is sent as Role_Name=A+B.
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        // A malformed URL throws here; post logs the exception, and the listener gets onError.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Enabling output makes HttpURLConnection send a POST instead of a GET.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200, including other 2xx codes, returns null and becomes
            // onError.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                PluginHelper.LogE(LOG_TAG, "post " + url + ": HTTP " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads in 4096-byte chunks until end of stream, so the body length is not limited by
            // the buffer.
            for (int n; (n = in.read(buf)) != -1;) {
                body.write(buf, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            // Runs on every path, the early null return and thrown exceptions included, before
            // control goes back to post.
            conn.disconnect();
        }
    }
}
