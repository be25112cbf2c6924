/*
 * Drives the online payment plug-in through whole payments. For each one it checks the result code
 * reported to the listener and the extras on the screen intent it starts. Each payment waits for
 * exactly one new result. The tests vary the login state, the init state, the network, the SDK
 * answers set through Matrix, the product fields, and whether GameServer runs.
 */
package com.elravik.framework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.Hashtable;

import org.junit.Test;

import stubs.GameServer;

public class IAPOnlineQH360Test extends PluginTestBase {

    /**
     * Sets every field getOrderInfo requires, so only price and count differ between tests.
     */
    private static Hashtable<String, String> product(String price, String count) {
        Hashtable<String, String> p = new Hashtable<String, String>();
        p.put("Product_Id", "gem60");
        p.put("Product_Name", "60 gems");
        p.put("Product_Price", price);
        p.put("Product_Count", count);
        p.put("Role_Id", "r1");
        p.put("Role_Name", "Hero");
        return p;
    }

    /** Pays and returns the pay screen's intent once the pay result is in. */
    private Intent pay(IAPOnlineQH360 iap, Hashtable<String, String> product) throws Exception {
        // Remembers the result count so awaitResults waits for exactly one more result from this
        // payment.
        int before = codes.size();
        iap.payForProduct(product);
        awaitResults(before + 1);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void payWhenLoggedIn() throws Exception {
        UserQH360 user = loggedInUser();
        IAPOnlineQH360 iap = new IAPOnlineQH360(activity);
        Intent screen = pay(iap, product("3", "0"));
        // A payment whose 1025 answer is left alone is expected to end with code 1 and the message
        // unpaid.
        assertEquals(1, lastCode());
        assertEquals("unpaid", lastMsg());
        assertEquals(1025, screen.getIntExtra("function_code", 0));
        assertTrue(iap.getOrderId().startsWith("QH"));
        assertEquals(iap.getOrderId(), screen.getStringExtra("app_order_id"));
        // Price 3 with count 0 is expected as amount 300. payLogsInFirst expects price 0.5 with
        // count 1 to become 100.
        assertEquals("300", screen.getStringExtra("amount"));
        assertEquals(user.getUserID(), screen.getStringExtra("qihoo_user_id"));
        // The screen must carry the logged-in user's id and the token QH360Wrapper holds.
        assertEquals(QH360Wrapper.getInstance().getmToken(), screen.getStringExtra("access_token"));
        Uri notify = Uri.parse(screen.getStringExtra("notify_uri"));
        assertEquals("127.0.0.1:18360", notify.getEncodedAuthority());
        assertEquals("/v5/QihuPayNotice/qihuPayNotice/", notify.getPath());
    }

    @Test
    public void payLogsInFirst() throws Exception {
        IAPOnlineQH360 iap = new IAPOnlineQH360(activity);
        // A new plug-in with no login is expected to report code 5 first. The payment after it
        // then has to log in before it proceeds.
        awaitResults(1);
        assertEquals(5, lastCode());
        Intent screen = pay(iap, product("0.5", "1"));
        assertTrue(QH360Wrapper.getInstance().isLogined());
        assertEquals("100", screen.getStringExtra("amount"));
        assertEquals(iap.getOrderId(), screen.getStringExtra("app_order_id"));
    }

    @Test
    public void sdkAnswersMapToPayCodes() throws Exception {
        IAPOnlineQH360 iap = new IAPOnlineQH360(activity);
        awaitResults(1);
        // Each pair gives an SDK error_code and the pay code it must map to: 0 to 0, -1 to 2, 1 to
        // 1, -2 to 4, and the unlisted 7 to 1.
        int[][] answers = { { 0, 0 }, { -1, 2 }, { 1, 1 }, { -2, 4 }, { 7, 1 } };
        for (int[] answer : answers) {
            // Sets the JSON the 1025 call returns before each payment.
            Matrix.setAnswer(1025, "{\"error_code\":" + answer[0] + ",\"error_msg\":\"m\"}");
            pay(iap, product("1", "1"));
            assertEquals(answer[1], lastCode());
        }
    }

    @Test
    public void payFailures() throws Exception {
        IAPOnlineQH360 iap = new IAPOnlineQH360(activity);
        awaitResults(1);
        // With init marked off, a payment must fail with code 1. Init is restored before the next
        // step.
        QH360Wrapper.getInstance().setInited(false);
        pay(iap, product("1", "1"));
        assertEquals(1, lastCode());
        QH360Wrapper.getInstance().setInited(true);

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the expected code is 3. The saved network is put back for the
        // later steps.
        shadowOf(cm).setActiveNetworkInfo(null);
        pay(iap, product("1", "1"));
        assertEquals(3, lastCode());
        shadowOf(cm).setActiveNetworkInfo(network);

        // A failing 257 answer, which paying needs while not logged in, is expected to end in code
        // 1.
        Matrix.setAnswer(257, "{\"errno\":-1}");
        pay(iap, product("1", "1"));
        assertEquals(1, lastCode());
        Matrix.resetAnswers();

        // Dropping Role_Id makes getOrderInfo return null, which must report code 4 and leave no
        // order id.
        Hashtable<String, String> noRole = product("1", "1");
        noRole.remove("Role_Id");
        pay(iap, noRole);
        assertEquals(4, lastCode());
        assertNull(iap.getOrderId());

        // A price that is not a number must give code 1 with the message status error.
        pay(iap, product("free", "1"));
        assertEquals(1, lastCode());
        assertEquals("status error", lastMsg());

        // With GameServer stopped the order request fails, expected as code 3. The finally block
        // restarts the server even if the assertion fails.
        GameServer.stop();
        try {
            pay(iap, product("1", "1"));
            assertEquals(3, lastCode());
        } finally {
            GameServer.start();
        }
        // After the failed payment, getOrderId must still be null.
        assertNull(iap.getOrderId());
    }
}
