package com.elravik.framework;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.elravik.Util.SdkHttpListener;
import com.elravik.Util.SdkHttpTask;

import java.util.Hashtable;

/**
 * Joins the payment plug-ins to the order server and to the game's listener.
 */
public class IAPWrapper {

    /**
     * Each of these must be present and non-empty in the product, else getOrderInfo returns null.
     */
    private static final String[] ORDER_KEYS = { "Product_Id", "Product_Name", "Product_Price",
            "Product_Count", "Role_Id", "Role_Name" };

    /**
     * Only one listener; each setResultCallback replaces the previous one.
     */
    private static IResultCallback sCallback = null;

    public static void setResultCallback(IResultCallback callback) {
        sCallback = callback;
    }

    /**
     * The order request for a product and the user who buys it, or null when a product field or
     * the user id is missing or empty. EXT goes along when the game gives it.
     */
    public static Hashtable<String, String> getOrderInfo(Hashtable<String, String> product, String userId) {
        // Checked before the product is read. A null product throws NullPointerException once the
        // user id passes.
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        Hashtable<String, String> orderInfo = new Hashtable<String, String>();
        for (String key : ORDER_KEYS) {
            String value = product.get(key);
            if (TextUtils.isEmpty(value)) {
                return null;
            }
            orderInfo.put(key, value);
        }
        // EXT is optional: when absent or empty it is left out instead of failing.
        String ext = product.get("EXT");
        if (!TextUtils.isEmpty(ext)) {
            orderInfo.put("EXT", ext);
        }
        orderInfo.put("User_Id", userId);
        return orderInfo;
    }

    /**
     * Asks the order server named by QHOrderServer in the settings for an order id.
     */
    public static void getPayOrderId(Context ctx, Hashtable<String, String> orderInfo, SdkHttpListener listener) {
        // A missing QHOrderServer gives a null url, which SdkHttpTask reports through onError.
        SdkHttpTask.post(PluginHelper.getParamsInfo().get("QHOrderServer"), orderInfo, listener);
    }

    /**
     * Points a payment notify URL at the configured order server: its scheme and host replace the
     * URL's, the path stays.
     */
    public static String replaceNotifyURL(Class<?> cls, String url) {
        // Only scheme and authority (host and port) come from the server; path, query and fragment
        // of url stay.
        Uri server = Uri.parse(PluginHelper.getParamsInfo().get("QHOrderServer"));
        String notifyUrl = Uri.parse(url).buildUpon().scheme(server.getScheme())
                .encodedAuthority(server.getEncodedAuthority()).build().toString();
        PluginHelper.LogD("IAPWrapper", cls.getSimpleName() + " notify url: " + notifyUrl);
        return notifyUrl;
    }

    /**
     * The result is dropped when no listener is set.
     */
    public static void onPayResult(InterfaceIAP adapter, int code, String msg) {
        if (sCallback != null) {
            sCallback.onResult(adapter, code, msg);
        }
    }
}
