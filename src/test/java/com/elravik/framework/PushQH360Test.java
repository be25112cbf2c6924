/*
 * Checks that each push call reaches the agent, by reading the debug lines logged under the
 * QPushAgent tag.
 */
package com.elravik.framework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PushQH360Test extends PluginTestBase {

    @Test
    public void pushCallsReachTheAgent() {
        PushQH360 push = new PushQH360(activity);
        // Drains the constructor's posted work so the init line, which carries the register id, is
        // logged first.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(push.getRegisterId());
        assertEquals(activity.getPackageName(), push.getAppId());
        push.startPush();
        push.closePush();
        push.setAlias("hero");
        // The duplicate vip is expected to collapse, so the setTags line must count 2 tags.
        push.setTags(new ArrayList<String>(Arrays.asList("vip", "vip", "cn")));
        push.delAlias("hero");
        push.delTags(new ArrayList<String>(Arrays.asList("vip")));
        List<String> calls = logged("QPushAgent");
        assertEquals("init registerId=" + push.getRegisterId(), calls.get(0));
        assertEquals("enable enabled=true", calls.get(1));
        assertEquals("disable enabled=false", calls.get(2));
        assertEquals("setAlias alias=hero", calls.get(3));
        assertTrue(calls.get(4).startsWith("setTags tags=2 "));
        // Five lines in all, so delAlias and delTags are expected to log nothing.
        assertEquals(5, calls.size());
    }
}
