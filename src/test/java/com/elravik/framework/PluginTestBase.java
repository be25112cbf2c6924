package com.elravik.framework;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubs.GameServer;

/**
 * Plays the game's part for the tests: an activity, the server stand-in, and a listener on both
 * wrappers that records each result. QH360Wrapper is a singleton that outlives a test under
 * Robolectric, so each test starts from a new one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {

    protected Activity activity;
    protected final List<Integer> codes = new ArrayList<Integer>();
    protected final List<String> msgs = new ArrayList<String>();

    @Before
    public void setUpHost() throws Exception {
        // Clears the private static mInstance by reflection; renaming that field breaks every test
        // here.
        Field instance = QH360Wrapper.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Answers set through the static Matrix.setAnswer would outlive a test, so they are
        // cleared first.
        Matrix.resetAnswers();
        GameServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One listener on both wrappers, so codes and msgs hold user and pay results in a single
        // order.
        IResultCallback listener = new IResultCallback() {
            @Override
            public void onResult(Object plugin, int code, String msg) {
                codes.add(code);
                msgs.add(msg);
            }
        };
        UserWrapper.setResultCallback(listener);
        IAPWrapper.setResultCallback(listener);
    }

    /** Runs posted work, waiting for background answers, until count results are in. */
    protected void awaitResults(int count) throws InterruptedException {
        // At most ten seconds; on timeout it returns without failing, and the caller's assertions
        // report what is missing.
        long end = System.currentTimeMillis() + 10000;
        do {
            // Posted main-thread work runs only when the test idles the looper, which is how
            // answers from SdkHttpTask's thread arrive.
            shadowOf(Looper.getMainLooper()).idle();
        } while (codes.size() < count && System.currentTimeMillis() < end && sleep());
        // One more idle runs anything posted while the last result was handled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns true so it can sit in the loop condition, pausing between polls.
     */
    private static boolean sleep() throws InterruptedException {
        Thread.sleep(10);
        return true;
    }

    /** A user plug-in, inited and logged in (results 0 and 2). */
    protected UserQH360 loggedInUser() throws Exception {
        UserQH360 user = new UserQH360(activity);
        awaitResults(1);
        user.login();
        awaitResults(2);
        return user;
    }

    protected int lastCode() {
        // Throws when no result has arrived yet.
        return codes.get(codes.size() - 1);
    }

    protected String lastMsg() {
        return msgs.get(msgs.size() - 1);
    }

    /** What reached a stand-in: the messages logged under its tag. */
    protected static List<String> logged(String tag) {
        List<String> out = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Only debug entries count, so errors logged under the same tag are ignored.
            if (item.type == Log.DEBUG) {
                out.add(item.msg);
            }
        }
        return out;
    }
}
