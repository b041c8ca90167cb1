/*
 * Checks how a type 2 call message is shown. In the foreground the call screen opens, once per
 * room. In the background CallNotificationService rings while a wake lock is held. One media
 * server serves the whole class, and each call waits until the server has answered.
 */
package com.valvavio.DoctorOHApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.valvavio.DoctorOHApp.incomingcall.CallNotificationService;
import com.valvavio.DoctorOHApp.incomingcall.IncomingcallActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;

import stubs.MediaServer;
import stubs.Push;

// A type 2 call asks the media server stand-in whether to display it
public class CallTest extends AppTestCase {
    private static MediaServer server;

    /**
     * Static, so it is started once for the class and stopped after its last test.
     */
    @BeforeClass
    public static void startServer() {
        server = new MediaServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private void call(String room) throws InterruptedException {
        // Counting answers first makes the wait below be for this call's answer, not one left over
        // from an earlier test.
        int answered = server.answers.get();
        deliver("2", "{\"roomID\":\"" + room + "\"}");
        server.awaitAnswer(answered);
        // Exactly one more answer: the message made one request to the server.
        assertEquals(answered + 1, server.answers.get());
        // Drains the main looper again, so work posted while waiting for the server has run before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void foregroundCallOpensCallScreenOnce() throws InterruptedException {
        startApp();
        // Drops MainActivity's own start, so the next started activity is the one the call opens.
        shadowOf(app).clearNextStartedActivities();
        call("foreground");
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(IncomingcallActivity.class.getName(), screen.getComponent().getClassName());
        assertTrue(screen.getStringExtra(IncomingcallActivity.OH_INCOMING_CALL_EXTRA).contains("\"roomID\":\"foreground\""));
        // A second call for the same room is expected to start no screen.
        call("foreground");
        assertNull(shadowOf(app).getNextStartedActivity());
        // The server is expected to have no clients left connected once both calls are done.
        assertEquals(0, server.clients());
    }

    @Test
    public void backgroundCallRingsThroughCallNotificationService() throws InterruptedException {
        startApp();
        // Moves the app's process out of the foreground, so the ringing path is taken instead of
        // opening the screen.
        Push.putInBackground(app);
        call("background");
        Intent ring = shadowOf(app).getNextStartedService();
        assertEquals(CallNotificationService.class.getName(), ring.getComponent().getClassName());
        assertTrue(ring.getStringExtra(IncomingcallActivity.OH_INCOMING_CALL_EXTRA).contains("\"roomID\":\"background\""));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Advances main-looper time by 61 seconds; the wake lock is expected to be released by
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The three events are expected in this order on consecutive log lines.
        assertTrue(events().contains("[updateNotiHome, getdata]\nRCTDeviceEventEmitter.emit [updateNoti, getdata]\nRCTDeviceEventEmitter.emit [updateBalance, {}]"));
    }
}
