/*
 * Tests what the messaging service does for each message type: which notification it shows, which
 * React events it sends and in what order, and what it writes to the app's SQLite database. Most
 * tests start the app first so events can reach JavaScript. Helpers read shown notifications by id
 * and open the database file the service uses. Settings in the Params table decide whether
 * notifications appear, and stored chat and notification rows are checked column by column.
 */
package com.valvavio.DoctorOHApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.Vibrator;

import com.valvavio.DoctorOHApp.incomingcall.CallNotificationService;
import com.valvavio.DoctorOHApp.incomingcall.IncomingcallActivity;
import com.valvavio.DoctorOHApp.notification.OHFirebaseMessagingService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubs.Push;

public class OHFirebaseMessagingServiceTest extends AppTestCase {
    /**
     * Extra shared by most type tests; several expect it back verbatim as an event's data.
     */
    private static final String EXTRA = "{\"day\":\"2026-12-20\"}";

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification shown(int id) {
        // Ordinary message notifications are expected under id 1.
        return shadowOf(notifications()).getNotification(id);
    }

    private SQLiteDatabase db() {
        // Same file name the service is expected to use, so tests can create tables before a
        // message and read rows after it.
        return app.openOrCreateDatabase("DoctorOH.db", Context.MODE_PRIVATE, null);
    }

    // The notification of that type is shown, React is told to update, and the type's own event is sent
    private void assertNotifiedWith(String type, String event) {
        // The title comes from the deliver helper, e.g. Title 38 for type 38.
        assertEquals("Title " + type, shown(1).extras.getString(Notification.EXTRA_TITLE));
        assertTrue(events().contains("[updateNoti, getdata]"));
        // events() is the failure message, so a failing check prints everything received.
        assertTrue(events(), events().contains(event));
    }

    @Test
    public void createsCallsChannelWithCallSound() {
        // Creating the service in @Before is enough for this channel to exist; no message is
        // delivered.
        NotificationChannel channel = notifications().getNotificationChannel("DROH");
        assertEquals("Calls", channel.getName());
        assertEquals(AudioAttributes.USAGE_VOICE_COMMUNICATION, channel.getAudioAttributes().getUsage());
    }

    @Test
    public void badgeSetsLauncherBadgeAndBadBadgeIsOnlyLogged() {
        Push.addBadgeLauncher(app);
        deliver("1", "{\"badge\":\"5\"}");
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The string "5" in the extra is expected as the integer 5 in the last broadcast sent.
        assertEquals(5, sent.get(sent.size() - 1).getIntExtra("badge_count", 0));
        // Cleared so that the next check sees the notification from the bad-badge message.
        notifications().cancelAll();
        deliver("1", "{\"badge\":\"many\"}");
        // A non-numeric badge is logged once under Badge Exception, and the notification is still
        // shown.
        assertEquals(1, ShadowLog.getLogsForTag("Badge Exception").size());
        assertEquals("Title 1", shown(1).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void cancelEndsTheCall() {
        startApp();
        deliver("3", "{}");
        // After a cancel, the stored call payload is expected to be an empty string, not a missing
        // key.
        assertEquals("", app.getSharedPreferences("OHReactHelper", Context.MODE_PRIVATE).getString("currentCallPayload", null));
        assertTrue(events().contains("[updateBalance, {}]\nRCTDeviceEventEmitter.emit [updateNotiCancel, updateNotiCancel]"));
        assertEquals(CallNotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The first broadcast closes system dialogs, which also collapses the notification shade.
        assertEquals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void chatNotifiesAndUpdatesChatBadges() {
        startApp();
        deliver("4", EXTRA);
        assertEquals("Title 4", shown(1).extras.getString(Notification.EXTRA_TITLE));
        // The four chat events are expected in this order on consecutive log lines.
        assertTrue(events().contains("[updateBadeMess, getdata]\nRCTDeviceEventEmitter.emit [updateBadeMessMain, getdata]\n"
                + "RCTDeviceEventEmitter.emit [updateBadeMessChatHeads, getdata]\nRCTDeviceEventEmitter.emit [showChatHeads, {\"showContent\": false}]"));
    }

    @Test
    public void videoCallNotificationRunsInForegroundAndVibrates() {
        startApp();
        deliver("34", EXTRA);
        // Id 124 is this call type's foreground notification, apart from id 1.
        assertEquals(124, shadowOf(service).getLastForegroundNotificationId());
        assertNotNull(notifications().getNotificationChannel("VOIP_CHANNEL"));
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertTrue(events().contains("[updateNoti, getdata]"));
    }

    @Test
    public void hospitalAppointmentCreatesReminder() {
        startApp();
        deliver("38", EXTRA);
        assertNotifiedWith("38", "[createReminder, " + EXTRA + "]");
    }

    @Test
    public void healthTrackingUpdatesItsBadge() {
        startApp();
        deliver("301", EXTRA);
        assertNotifiedWith("301", "[updateHealthTrackingBadge, ]");
    }

    @Test
    public void plainNotificationOpensAppWhenTapped() {
        startApp();
        deliver("1005", EXTRA);
        assertNotifiedWith("1005", "[updateBalance, {}]");
        // Tapping opens MainActivity, with the message JSON in ohData and the notification id as
        // the string "1".
        Intent tap = shadowOf(shown(1).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getStringExtra("ohData").contains("\"title\":\"Title 1005\""));
        assertEquals("1", tap.getStringExtra("notificationID"));
        // Android 8.0 needs the channel too
        notifications().cancelAll();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set by reflection and restored right after delivery, so later code sees the
        // real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O);
        deliver("1005", EXTRA);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        // On that level the notification is expected on channel_1.
        assertEquals("channel_1", shown(1).getChannelId());
    }

    @Test
    public void ratingSendsTheDataObject() {
        startApp();
        deliver("29", EXTRA);
        // The event data is expected to be the message's data object, starting with its type and
        // title.
        assertNotifiedWith("29", "[onClickNotification, {\"type\":\"29\",\"title\":\"Title 29\"");
    }

    @Test
    public void bloodTestIsProcessed() {
        startApp();
        deliver("400", EXTRA);
        assertNotifiedWith("400", "[processTakeBlood, " + EXTRA + "]");
    }

    @Test
    public void walletReloads() {
        startApp();
        deliver("602", EXTRA);
        assertNotifiedWith("602", "[reloadWalletData, { fromNoti: true }]");
    }

    @Test
    public void notificationSettingOffHidesNotificationOnly() {
        startApp();
        SQLiteDatabase db = db();
        // The setting is stored before any message, turned off.
        db.execSQL("CREATE TABLE Params (key VARCHAR, value VARCHAR)");
        db.execSQL("INSERT INTO Params VALUES ('NotiSys', 'false')");
        deliver("1", EXTRA);
        // Only the notification is hidden; React still gets its update.
        assertNull(shown(1));
        assertTrue(events().contains("[updateNoti, getdata]"));
    }

    @Test
    public void notificationSettingRules() {
        // Traced case by case: no Params table, an empty table, TRUE in capitals and an empty
        // value all count as on; only the value false turns NotiSys off.
        assertTrue(service.getNotiSysConfig());
        SQLiteDatabase db = db();
        db.execSQL("CREATE TABLE Params (key VARCHAR, value VARCHAR)");
        assertTrue(service.getNotiSysConfig());
        db.execSQL("INSERT INTO Params VALUES ('NotiSys', 'TRUE')");
        assertTrue(service.getNotiSysConfig());
        db.execSQL("UPDATE Params SET value = ''");
        assertTrue(service.getNotiSysConfig());
        db.execSQL("UPDATE Params SET value = 'false'");
        assertFalse(service.getNotiSysConfig());
        // With no NotiInfo row, the info setting is expected to be on.
        assertTrue(service.getNotiInfoConfig());
        // With NotiSys rows false and true both present, it is expected to be on; NotiInfo with
        // the value no is off.
        db.execSQL("INSERT INTO Params VALUES ('NotiSys', 'true'), ('NotiInfo', 'no')");
        assertTrue(service.getNotiSysConfig());
        assertFalse(service.getNotiInfoConfig());
    }

    @Test
    public void notificationIsStoredAndOlderTableGetsIsseen() throws Exception {
        SQLiteDatabase db = db();
        // This table has no isseen column, and the stored row is expected to have one.
        db.execSQL("CREATE TABLE Notification (id VARCHAR, title VARCHAR, body VARCHAR, type VARCHAR, extra VARCHAR, time VARCHAR, isreaded VARCHAR)");
        service.setDbNotification(new JSONObject("{\"data\":{\"type\":\"1\",\"title\":\"Hi\",\"body\":\"B\",\"extra\":{\"a\":1}}}"));
        Cursor row = db.rawQuery("SELECT title, extra, isseen FROM Notification", null);
        row.moveToFirst();
        // Expected row: title Hi, extra {"a":1} stored with single quotes as {'a':1}, and isseen
        // 0.
        assertEquals("Hi {'a':1} 0", row.getString(0) + " " + row.getString(1) + " " + row.getString(2));
    }

    @Test
    public void chatMessageIsStoredWithEpochTimeButNotForTextRoom() throws Exception {
        String user = "{\"username\":\"u\",\"first_name\":\"Lan\",\"last_name\":\"Pham\",\"avatar\":\"a\"}";
        // createdAt lies one and a half seconds after the epoch and is expected as 1500
        // milliseconds; the sender's name is expected as first and last name joined by a space.
        String message = "{\"data\":{\"type\":\"4\",\"title\":\"T\",\"body\":\"Hello\",\"extra\":{\"roomId\":\"ROOM\",\"id\":\"m1\",\"createdAt\":\"1970-01-01T00:00:01.500Z\",\"image\":\"\",\"userTo\":" + user + ",\"userFrom\":" + user + "}}}";
        // Room x7 is not numeric and is expected to be skipped; room 007 is expected to be stored
        // as 7, so only one row exists.
        service.setDbChat(new JSONObject(message.replace("ROOM", "x7")));
        service.setDbChat(new JSONObject(message.replace("ROOM", "007")));
        Cursor row = db().rawQuery("SELECT roomid, text, createat, userfromname FROM Messages", null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals("7 Hello 1500 Lan Pham", row.getString(0) + " " + row.getString(1) + " " + row.getString(2) + " " + row.getString(3));
    }

    @Test
    public void cancelPaymentReachesReact() {
        startApp();
        OHFirebaseMessagingService.sendBroadcastCancelPayment();
        assertTrue(events().contains("[cancelPayment, cancelPayment]"));
    }

    @Test
    public void voiceCallNotificationHasReceiveAndCancel() throws Exception {
        // An empty data object is enough to build the call notification.
        service.showNotificationVideoCall2(service, new JSONObject("{\"data\":{}}"), 1);
        Notification call = shadowOf(service).getLastForegroundNotification();
        assertEquals("Receive Call", call.actions[0].title.toString());
        assertEquals("Cancel call", call.actions[1].title.toString());
        assertEquals(Notification.CATEGORY_CALL, call.category);
    }

    @Test
    public void cancelledRoomSuppressesCallScreenUntilAnotherCall() throws Exception {
        // Marks room r1 as cancelled.
        OHFirebaseMessagingService.roomCancelArray.add("r1");
        service.showScreenActivity(app, new JSONObject("{\"data\":{\"extra\":{\"roomID\":\"r1\"}}}"));
        // A call for a cancelled room is expected to start no screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        service.showScreenActivity(app, new JSONObject("{\"data\":{\"extra\":{\"roomID\":\"r2\"}}}"));
        assertEquals(IncomingcallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A call for any other room is expected to open the screen and empty the cancelled list.
        assertTrue(OHFirebaseMessagingService.roomCancelArray.isEmpty());
    }

    @Test
    public void malformedOrUnknownMessageShowsNothing() {
        startApp();
        // A valid message first shows that the service works before the bad ones arrive.
        deliver("1", EXTRA);
        notifications().cancelAll();
        // Clears earlier logs, including the valid message's events, so only what the bad messages
        // cause is checked.
        ShadowLog.clear();
        deliverData("not json");
        deliver("999", EXTRA);
        // Only the non-JSON text is expected to be logged as unparsable; the unknown type 999 adds
        // no such log.
        assertEquals(1, ShadowLog.getLogsForTag("JSON Noti").stream().filter(item -> item.msg.startsWith("Could not parse")).count());
        assertNull(shown(1));
        assertEquals("", events());
    }
}
