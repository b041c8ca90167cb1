/*
 * Drives the call screen and CallNotificationService directly with a fixed payload. It checks the
 * displayed text, decline, accept, a cancel message and the full-screen notification. The payload
 * nests the call under data, the shape both classes read.
 */
package com.valvavio.DoctorOHApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.widget.TextView;

import com.valvavio.DoctorOHApp.incomingcall.CallNotificationService;
import com.valvavio.DoctorOHApp.incomingcall.IncomingcallActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class IncomingcallTest extends AppTestCase {
    /**
     * data.title and data.body fill the screen texts; extra.roomID identifies the call.
     */
    private static final String PAYLOAD = "{\"data\":{\"type\":\"2\",\"title\":\"Dr. Lan\",\"body\":\"Video call\",\"extra\":{\"roomID\":\"r1\"}}}";

    private IncomingcallActivity openScreen() {
        Intent intent = new Intent(app, IncomingcallActivity.class).putExtra(IncomingcallActivity.OH_INCOMING_CALL_EXTRA, PAYLOAD);
        // setup runs onCreate, so the texts are set and the cancel receiver is registered before a
        // test acts.
        return Robolectric.buildActivity(IncomingcallActivity.class, intent).setup().get();
    }

    @Test
    public void screenShowsCallAndDeclineClosesIt() {
        IncomingcallActivity screen = openScreen();
        assertEquals("Dr. Lan", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        screen.findViewById(R.id.decline).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void acceptHandsCallToReactAndOpensApp() {
        // React is started first, so an event sent on accept can reach events() instead of being
        // dropped.
        startApp();
        // Leaves only activities started by the accept click.
        shadowOf(app).clearNextStartedActivities();
        IncomingcallActivity screen = openScreen();
        screen.findViewById(R.id.accept).performClick();
        // The data field holds the call's data object as an escaped JSON string, starting with its
        // type.
        assertTrue(events().contains("[startActivity, {\"screen\":\"OHIncomingCall\",\"data\":\"{\\\"type\\\":\\\"2\\\""));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cancelMessageClosesScreen() {
        IncomingcallActivity screen = openScreen();
        // A type 3 message is expected to reach the open screen and finish it.
        deliver("3", "{}");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void serviceRingsWithFullScreenCallScreen() {
        Intent intent = new Intent(app, CallNotificationService.class).putExtra(IncomingcallActivity.OH_INCOMING_CALL_EXTRA, PAYLOAD);
        // startCommand runs onStartCommand with flags 0 and start id 1.
        CallNotificationService callService = Robolectric.buildService(CallNotificationService.class, intent).create().startCommand(0, 1).get();
        Notification notification = shadowOf(callService).getLastForegroundNotification();
        assertEquals("DROH", notification.getChannelId());
        // getSavedIntent reads the intent wrapped by the full-screen PendingIntent.
        Intent screen = shadowOf(notification.fullScreenIntent).getSavedIntent();
        assertEquals(IncomingcallActivity.class.getName(), screen.getComponent().getClassName());
        // The payload is passed on unchanged.
        assertEquals(PAYLOAD, screen.getStringExtra(IncomingcallActivity.OH_INCOMING_CALL_EXTRA));
    }
}
