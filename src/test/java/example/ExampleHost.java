package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.elravik.framework.AnalyticsQH360;
import com.elravik.framework.IAPOnlineQH360;
import com.elravik.framework.IAPWrapper;
import com.elravik.framework.IResultCallback;
import com.elravik.framework.PluginWrapper;
import com.elravik.framework.PushQH360;
import com.elravik.framework.UserQH360;
import com.elravik.framework.UserWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stubs.GameServer;

/**
 * The game's part, as short as it goes: creates the four plug-ins with its activity, calls each
 * job once and prints what comes back. Run it with: mvn -B test -Dtest=ExampleHost
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    /** The game's activity: tells the plug-ins when it ends. */
    public static class GameActivity extends Activity {
        @Override
        protected void onDestroy() {
            super.onDestroy();
            // Runs when game.destroy() is called at the end of run, so the Matrix log lines
            // printed after that can include what the plug-ins do on teardown.
            PluginWrapper.onDestroy();
        }
    }

    /**
     * Running total of onResult calls from both wrappers; it only grows, and await compares it
     * with a cumulative target.
     */
    private int results = 0;

    /** Runs the main thread's work until count results are in (server answers come from a thread). */
    private void await(int count) throws InterruptedException {
        // At most 1000 rounds of idle plus a 10 ms sleep, roughly ten seconds. If the target is
        // not reached, the loop ends without failing and the test goes on.
        for (int i = 0; i < 1000 && results < count; i++) {
            // Runs tasks queued on the main looper, so answers handed to the main thread by the
            // server-request thread are delivered and counted.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Delivers anything posted after the last check or after the target was reached.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void printCalls(String tag) {
        // Gives every line logged under the tag since the test began, not only the most recent
        // ones.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            System.out.println("  " + tag + ": " + item.msg);
        }
    }

    @Test
    public void run() throws Exception {
        // Started before any plug-in exists, because login and payment send their requests to it.
        GameServer.start();
        IResultCallback listener = new IResultCallback() {
            @Override
            public void onResult(Object plugin, int code, String msg) {
                results++;
                System.out.println(plugin.getClass().getSimpleName() + " code " + code + ": " + msg);
            }
        };
        // Registered before the plug-ins are built, so the result that await(1) expects during
        // construction is not missed.
        UserWrapper.setResultCallback(listener);
        IAPWrapper.setResultCallback(listener);

        // setup() takes the activity through create, start and resume, so the plug-ins get a live
        // activity.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        Activity activity = game.get();
        UserQH360 user = new UserQH360(activity);
        IAPOnlineQH360 iap = new IAPOnlineQH360(activity);
        PushQH360 push = new PushQH360(activity);
        AnalyticsQH360 stat = new AnalyticsQH360(activity);
        await(1);

        user.login();
        await(2);
        System.out.println("logged in: " + user.isLogined() + ", user id " + user.getUserID());

        // Price and count must parse as numbers, 6 and 1 here, or the local order server answers
        // fail.
        Hashtable<String, String> product = new Hashtable<String, String>();
        product.put("Product_Id", "gem60");
        product.put("Product_Name", "60 gems");
        product.put("Product_Price", "6");
        product.put("Product_Count", "1");
        product.put("Role_Id", "r1");
        product.put("Role_Name", "Hero");
        iap.payForProduct(product);
        await(3);
        System.out.println("order id: " + iap.getOrderId());

        user.enterPlatform();
        await(4);
        user.antiAddictionQuery();
        await(5);
        user.realNameRegister();
        await(6);
        user.accountSwitch();
        await(7);
        user.logout();
        await(8);
        user.exit();
        await(9);

        // Not awaited, because the push plug-in reports through the QPushAgent log rather than
        // through the counted listener.
        push.startPush();
        push.setAlias("hero");
        push.setTags(new ArrayList<String>(Arrays.asList("vip", "cn")));
        System.out.println("push register id: " + push.getRegisterId() + ", app id " + push.getAppId());
        push.closePush();

        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("map", "forest");
        stat.logEvent("enter_map", params);
        stat.onChargeRequest(new JSONObject("{\"Currency_Amount\":\"6\",\"Currency_Type\":\"CNY\",\"Level\":\"3\"}"));
        stat.startLevel(new JSONObject("{\"Level_Id\":\"L1\"}"));
        stat.finishLevel("L1");
        // Reads the "QHStatDo" preferences, so when there is no bonus entry the printed value is
        // the def_value 1x.
        System.out.println("online parameter bonus: "
                + stat.getConfParameter(new JSONObject("{\"key\":\"bonus\",\"def_value\":\"1x\"}")));
        printCalls("QPushAgent");
        printCalls("QHStatDo");

        // Follows the activity lifecycle order; destroy ends in GameActivity.onDestroy.
        game.pause().stop().destroy();
        printCalls("Matrix");
    }
}
