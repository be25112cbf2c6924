/*
 * Checks that the statistics plug-in turns each game call into the expected SDK call, by reading
 * the debug lines logged under the QHStatDo tag. The plug-in is built before each test and the
 * main looper is drained. After that, the first logged line belongs to start-up, and each later
 * line is one SDK call in order. Because the total line count is also checked, a call that must
 * not reach the SDK shows up as a missing line, and an unexpected one fails the count.
 */
package com.elravik.framework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.Arrays;
import java.util.Hashtable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class AnalyticsQH360Test extends PluginTestBase {

    private AnalyticsQH360 stat;

    @Before
    public void createPlugin() {
        stat = new AnalyticsQH360(activity);
        // Drains work the constructor posted to the main thread, so its start-up line is logged
        // before a test begins counting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    private void assertCalls(String... calls) {
        // Skips the first line, which comes from start-up, and compares the following lines in
        // order.
        assertEquals(Arrays.asList(calls), logged("QHStatDo").subList(1, 1 + calls.length));
        // Checks the total as well, so any extra call after the expected ones fails the test.
        assertEquals(1 + calls.length, logged("QHStatDo").size());
    }

    @Test
    public void eventsReachTheSdk() {
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("map", "forest");
        stat.logEvent("enter", params);
        // An event without parameters is expected to leave no SDK line. The timed pair appears
        // with an empty map.
        stat.logEvent("only logged");
        stat.logTimedEventBegin("boss");
        stat.logTimedEventEnd("boss");
        assertCalls("event[enter, {map=forest}]", "eventBegin[boss, {}]", "eventEnd[boss, {}]");
    }

    @Test
    public void chargesAndPurchasesReachTheSdk() throws Exception {
        String charge = "\"Currency_Amount\":\"6\",\"Currency_Type\":\"CNY\",\"Virtual_Currency_Amount\":\"60\","
                + "\"Payment_Type\":\"2\",\"Rank\":\"gold\",\"Product_Name\":\"gems\"";
        // Level and Level_Id both feed the same slot, so L3 and L4 land in the same position of
        // the two pay lines.
        stat.onChargeRequest(json("{" + charge + ",\"Level\":\"L3\"}"));
        stat.onChargeOnlySuccess(json("{" + charge + ",\"Level_Id\":\"L4\"}"));
        // A charge whose only field is a non-numeric amount is expected to produce no pay line at
        // all.
        stat.onChargeRequest(json("{\"Currency_Amount\":\"six\"}"));
        String item = "\"Item_Id\":\"sword\",\"Item_Type\":\"weapon\",\"Item_Count\":\"1\",\"Currency_Type\":\"gem\","
                + "\"Virtual_Currency\":\"30\"";
        stat.onPurchase(json("{" + item + ",\"Level_Id\":\"L5\"}"));
        // Without Level_Id the buy line has five values rather than an empty sixth. The use line
        // below, by contrast, ends in an empty value.
        stat.onPurchase(json("{" + item + "}"));
        stat.onUse(json("{\"Item_Id\":\"potion\",\"Item_Type\":\"heal\",\"Item_Count\":\"2\",\"Coin_Type\":\"gold\","
                + "\"Coin\":\"5\"}"));
        assertCalls("pay[6, CNY, 60, gems, 2, L3, gold]", "pay[6, CNY, 60, gems, 2, L4, gold]",
                "buy[sword, weapon, 1, gem, 30, L5]", "buy[sword, weapon, 1, gem, 30]",
                "use[potion, heal, 2, gold, 5, ]");
    }

    @Test
    public void accountLevelsAndTasksReachTheSdk() throws Exception {
        // One account object yields two SDK calls, player and then role.
        stat.setAccount(json("{\"Account_Id\":\"a1\",\"Account_Age\":\"20\",\"Account_Gender\":\"1\","
                + "\"Account_Type\":\"guest\",\"Account_Level\":\"9\",\"Server_Id\":\"s2\","
                + "\"Account_Operate\":\"login\",\"Role_Name\":\"Hero\"}"));
        stat.startLevel(json("{\"Level_Id\":\"L1\"}"));
        stat.finishLevel("L1");
        stat.failLevel(json("{\"Level_Id\":\"L2\",\"Fail_Reason\":\"timeout\"}"));
        // failLevel without Fail_Reason is expected to reach nothing, as the expected list has no
        // line for it.
        stat.failLevel(json("{\"Level_Id\":\"L2\"}"));
        stat.startTask(json("{\"Task_Id\":\"t1\",\"Task_Type\":\"main\"}"));
        stat.finishTask("t1");
        stat.failTask(json("{\"Task_Id\":\"t2\",\"Fail_Reason\":\"dead\"}"));
        // startTask with only Task_Id is likewise expected to leave no line.
        stat.startTask(json("{\"Task_Id\":\"t3\"}"));
        assertCalls("player[a1, 20, 1, guest, 9, s2, login]", "role[Hero]", "startLevel[L1]", "finishLevel[L1]",
                "failLevel[L2, timeout]", "startTask[t1, main]", "finishTask[t1]", "failTask[t2, dead]");
    }

    @Test
    public void confParameterAndSupportedFunctions() throws Exception {
        // Seeds the QHStatDo preferences so the stored value can be compared with def_value.
        activity.getSharedPreferences("QHStatDo", Context.MODE_PRIVATE).edit().putString("bonus", "2x").commit();
        assertEquals("2x", stat.getConfParameter(json("{\"key\":\"bonus\",\"def_value\":\"1x\"}")));
        // A key that is not stored falls back to def_value. With no def_value the answer is an
        // empty string, even for the stored key.
        assertEquals("on", stat.getConfParameter(json("{\"key\":\"event\",\"def_value\":\"on\"}")));
        assertEquals("", stat.getConfParameter(json("{\"key\":\"bonus\"}")));
        assertTrue(stat.isFunctionSupported("onPurchase"));
        assertFalse(stat.isFunctionSupported("share"));
    }
}
