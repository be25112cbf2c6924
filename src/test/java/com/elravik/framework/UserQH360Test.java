/*
 * Drives the user plug-in through init, login, logout, platform, exit, anti-addiction, real-name
 * and account switch. It checks the codes the listener records, the intents started, and the debug
 * lines logged under the Matrix tag. SDK answers are set per function code through Matrix, and
 * GameServer is stopped where a server failure is wanted. Each step counts results first, so it
 * waits for exactly the result it triggers.
 */
package com.elravik.framework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.Arrays;

import org.junit.Test;

import stubs.GameServer;

public class UserQH360Test extends PluginTestBase {

    @Test
    public void initRunsOnceOnCreation() throws Exception {
        new UserQH360(activity);
        new UserQH360(activity);
        awaitResults(1);
        // Two plug-ins must give a single init result, code 0, and one init line.
        assertEquals(Arrays.asList(0), codes);
        assertTrue(logged("Matrix").contains("init Activity"));
    }

    @Test
    public void loginExchangesTheSdkTokenAtTheServer() throws Exception {
        UserQH360 user = loggedInUser();
        // The login screen is started with function code 257. Success is code 2, with the user id
        // as the message.
        assertEquals(257, shadowOf(activity).getNextStartedActivity().getIntExtra("function_code", 0));
        assertEquals(2, lastCode());
        assertTrue(user.isLogined());
        assertFalse(user.getUserID().isEmpty());
        assertEquals(lastMsg(), user.getUserID());
    }

    private void assertLoginFails(UserQH360 user, int code) throws Exception {
        int before = codes.size();
        user.login();
        // Waits for one result past before, so the code checked belongs to this login.
        awaitResults(before + 1);
        assertEquals(code, lastCode());
        assertFalse(user.isLogined());
    }

    @Test
    public void loginFailures() throws Exception {
        UserQH360 user = new UserQH360(activity);
        awaitResults(1);
        // A null answer and errno -1 both give 6. Each other failure below gives 5: an unexpected
        // errno, data that is not an object, and an empty access_token.
        Matrix.setAnswer(257, null);
        assertLoginFails(user, 6);
        Matrix.setAnswer(257, "{\"errno\":-1}");
        assertLoginFails(user, 6);
        Matrix.setAnswer(257, "{\"errno\":4009911}");
        assertLoginFails(user, 5);
        Matrix.setAnswer(257, "{\"errno\":0,\"data\":\"no token\"}");
        assertLoginFails(user, 5);
        Matrix.setAnswer(257, "{\"errno\":0,\"data\":{\"access_token\":\"\"}}");
        assertLoginFails(user, 5);
        Matrix.resetAnswers();
        // With GameServer down the token exchange fails, also with code 5. The finally block
        // restarts the server for later tests.
        GameServer.stop();
        try {
            assertLoginFails(user, 5);
        } finally {
            GameServer.start();
        }
        // A login without init fails with code 5 and the message init failed.
        QH360Wrapper.getInstance().setInited(false);
        assertLoginFails(user, 5);
        assertEquals("init failed", lastMsg());
    }

    @Test
    public void logout() throws Exception {
        UserQH360 user = loggedInUser();
        // A logout refused with errno 1 must give 8 with the SDK's errmsg and keep the user logged
        // in. The default answer gives 7 and logs out.
        Matrix.setAnswer(265, "{\"errno\":1,\"errmsg\":\"busy\"}");
        user.logout();
        awaitResults(3);
        assertEquals(8, lastCode());
        assertEquals("busy", lastMsg());
        assertTrue(user.isLogined());
        Matrix.resetAnswers();
        user.logout();
        awaitResults(4);
        assertEquals(7, lastCode());
        assertFalse(user.isLogined());
    }

    @Test
    public void enterPlatformOpensThePlatformScreen() throws Exception {
        // No wait comes before enterPlatform, so waiting for two results covers both init and the
        // platform result, 9.
        UserQH360 user = new UserQH360(activity);
        user.enterPlatform();
        awaitResults(2);
        assertEquals(9, lastCode());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(2049, started.getIntExtra("function_code", 0));
    }

    @Test
    public void exitReportsAndReleasesTheSdkOnlyWhenTheUserQuits() throws Exception {
        UserQH360 user = new UserQH360(activity);
        awaitResults(1);
        // An answer with which 0, and a null answer, both keep the game running, with no new
        // result and no destroy line. Only the default answer reports 12 with quit and destroys.
        Matrix.setAnswer(2050, "{\"which\":0,\"label\":\"stay\"}");
        user.exit();
        // Returns almost at once because one result is already in. The looper is still drained at
        // least once, so a posted result would show.
        awaitResults(1);
        assertEquals(1, codes.size());
        assertFalse(logged("Matrix").contains("destroy"));
        Matrix.setAnswer(2050, null);
        user.exit();
        awaitResults(1);
        assertEquals(1, codes.size());
        Matrix.resetAnswers();
        user.exit();
        awaitResults(2);
        assertEquals(12, lastCode());
        assertEquals("quit", lastMsg());
        assertTrue(logged("Matrix").contains("destroy"));
    }

    @Test
    public void antiAddictionAndRealNameNeedALogin() throws Exception {
        UserQH360 user = new UserQH360(activity);
        awaitResults(1);
        // Before login the query is expected to log in first and report 2. Only the second call
        // reports 13.
        user.antiAddictionQuery();
        awaitResults(2);
        assertEquals(2, lastCode());
        user.antiAddictionQuery();
        awaitResults(3);
        assertEquals(13, lastCode());
        // The message is JSON text that must hold the user id and token_given true.
        assertTrue(lastMsg().contains("\"qihoo_user_id\":\"" + user.getUserID() + "\",\"token_given\":true"));
        user.realNameRegister();
        awaitResults(4);
        assertEquals(14, lastCode());
        assertTrue(lastMsg().contains("\"qihoo_user_id\":\"" + user.getUserID() + "\""));
    }

    @Test
    public void accountSwitchLogsInAnew() throws Exception {
        UserQH360 user = loggedInUser();
        String firstId = user.getUserID();
        // A switch must report 15 with the new user id as the message. A failing 258 answer gives
        // 16.
        user.accountSwitch();
        awaitResults(3);
        assertEquals(15, lastCode());
        assertEquals(user.getUserID(), lastMsg());
        assertNotEquals(firstId, user.getUserID());
        Matrix.setAnswer(258, "{\"errno\":-1}");
        user.accountSwitch();
        awaitResults(4);
        assertEquals(16, lastCode());
    }

    @Test
    public void theActivitysEndReleasesTheSdk() throws Exception {
        new UserQH360(activity);
        awaitResults(1);
        assertFalse(logged("Matrix").contains("destroy"));
        // The destroy line must appear right after onDestroy returns, with no looper drain,
        // because onDestroy calls each registered callback directly.
        PluginWrapper.onDestroy();
        assertTrue(logged("Matrix").contains("destroy"));
    }

    @Test
    public void isSupportFunction() {
        UserQH360 user = new UserQH360(activity);
        // logout is reported as supported, and an unknown name as not.
        assertTrue(user.isSupportFunction("logout"));
        assertFalse(user.isSupportFunction("share"));
    }
}
