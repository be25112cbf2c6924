package com.elravik.framework;

import static org.junit.Assert.*;

import org.junit.Test;

public class UserQH360Test extends PluginTestBase {

    @Test
    public void loginExchangesTheSdkTokenAtTheServer() throws Exception {
        UserQH360 user = new UserQH360(activity);
        awaitResults(1);
        user.login();
        awaitResults(2);
        assertEquals(2, lastCode());
        assertTrue(user.isLogined());
        assertEquals(lastMsg(), user.getUserID());
    }
}
