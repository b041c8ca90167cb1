/*
 * Checks the path from a push message to JavaScript: events arrive once React has started, are
 * dropped with a log before that, and the foreground check follows the process state.
 */
package com.valvavio.DoctorOHApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valvavio.DoctorOHApp.react.OHReactHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import stubs.Push;

public class ReactTest extends AppTestCase {
    @Test
    public void messageAfterAppStartReachesJsSide() {
        startApp();
        deliver("15", "{}");
        // Type 15 is expected to send updateLogout.
        assertTrue(events().contains("emit [updateLogout, getdata]"));
    }

    @Test
    public void eventBeforeReactStartsIsDroppedAndLogged() {
        deliver("15", "{}");
        assertEquals("", events());
        // The error log names the dropped event.
        assertTrue(ShadowLog.getLogsForTag("OHReactHelper").get(0).msg.contains("updateLogout"));
    }

    @Test
    public void appOnForegroundFollowsItsProcess() {
        // The test process is expected to count as foreground until moved to the background.
        assertTrue(OHReactHelper.isAppOnForeground(app));
        Push.putInBackground(app);
        assertFalse(OHReactHelper.isAppOnForeground(app));
    }
}
