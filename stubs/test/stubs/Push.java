// Stand-in for Firebase's servers and the device's Google Play services, which deliver push
// messages to the app: the program's start, run by
//   mvn -q test -Dtest=Push -Dpush=FILE[,FILE...] [-Dbackground=true] [-DnotiSys=VALUE]
// Each file is a message's data object. It opens the app as a user does (MainActivity), gives
// the device a launcher that takes badges, starts the media server stand-in, delivers each file
// to OHFirebaseMessagingService as Google Play services does, and prints what the device then
// shows. background: the app's process is not in the foreground. notiSys: the React side's
// notification setting, written into DoctorOH.db.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valvavio.DoctorOHApp.MainActivity;
import com.valvavio.DoctorOHApp.R;
import com.valvavio.DoctorOHApp.incomingcall.CallNotificationService;
import com.valvavio.DoctorOHApp.incomingcall.IncomingcallActivity;
import com.valvavio.DoctorOHApp.notification.OHFirebaseMessagingService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each delivery is followed by show(), which idles the main looper and drives any activity or
 * service the app started or stopped, repeating until nothing new happens. It then prints only the
 * broadcasts, notifications and log lines that are new since its previous call, using the
 * broadcasts and logs counters and the shown map to remember what it printed before.
 */
@RunWith(RobolectricTestRunner.class)
public class Push {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<IncomingcallActivity>> screens = new ArrayList<>();
    private final Map<Integer, Notification> shown = new HashMap<>();
    private ServiceController<CallNotificationService> callService;
    private int broadcasts, logs;

    @Test
    public void push() throws Exception {
        addBadgeLauncher(app);
        if (Boolean.getBoolean("background")) {
            putInBackground(app);
        }
        if (System.getProperty("notiSys") != null) {
            SQLiteDatabase db = app.openOrCreateDatabase("DoctorOH.db", Context.MODE_PRIVATE, null);
            db.execSQL("CREATE TABLE IF NOT EXISTS Params (key VARCHAR, value VARCHAR)");
            db.execSQL("INSERT INTO Params VALUES('NotiSys', ?)", new Object[]{System.getProperty("notiSys")});
            db.close();
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("local broadcast: " + intent.getAction());
            }
        }, new IntentFilter("cancel_incoming_call"));
        Robolectric.buildActivity(MainActivity.class).setup();
        MediaServer server = new MediaServer();
        OHFirebaseMessagingService service = Robolectric.buildService(OHFirebaseMessagingService.class).create().get();
        show();
        for (String file : System.getProperty("push").split(",")) {
            String data = new String(Files.readAllBytes(Paths.get(file)));
            System.out.println("== push " + file);
            int answered = server.answers.get();
            deliver(service, data);
            if ("2".equals(new JSONObject(data).optString("type"))) {
                server.awaitAnswer(answered);
            }
            show();
        }
        server.stop();
    }

    // A launcher that takes badges, as ShortcutBadger's default badger finds one
    public static void addBadgeLauncher(Application app) {
        ComponentName launcher = new ComponentName("launcher", "launcher.BadgeReceiver");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(launcher, new IntentFilter("me.leolin.shortcutbadger.BADGE_COUNT_UPDATE"));
    }

    // The app's process is no longer in the foreground
    public static void putInBackground(Application app) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    // Delivers a message's data object as Google Play services does
    public static void deliver(OHFirebaseMessagingService service, String data) {
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        // Unlike the real FirebaseMessagingService, which runs handleIntent on its own background
        // thread, here the call runs on the test's main thread, so whatever the app posts to the
        // main looper waits until show() idles it.
        service.handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(bundle));
    }

    // Runs what was started or stopped, as the device does, and prints what changed
    private void show() {
        for (boolean changed = true; changed; ) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                changed = true;
                System.out.println("activity started: " + describe(intent));
                if (intent.getComponent().getClassName().equals(IncomingcallActivity.class.getName())) {
                    ActivityController<IncomingcallActivity> screen = Robolectric.buildActivity(IncomingcallActivity.class, intent).setup();
                    System.out.println("call screen shows: " + ((TextView) screen.get().findViewById(R.id.title)).getText()
                            + " / " + ((TextView) screen.get().findViewById(R.id.body)).getText());
                    screens.add(screen);
                }
            }
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                changed = true;
                System.out.println("service started: " + describe(intent));
                callService = Robolectric.buildService(CallNotificationService.class, intent).create().startCommand(0, 1);
            }
            while ((intent = shadowOf(app).getNextStoppedService()) != null) {
                changed = true;
                System.out.println("service stopped: " + describe(intent));
                if (callService != null) {
                    callService.destroy();
                    callService = null;
                }
            }
            for (ActivityController<IncomingcallActivity> screen : new ArrayList<>(screens)) {
                if (screen.get().isFinishing()) {
                    changed = true;
                    System.out.println("activity closed: IncomingcallActivity");
                    screen.pause().stop().destroy();
                    screens.remove(screen);
                }
            }
        }
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (; broadcasts < sent.size(); broadcasts++) {
            System.out.println("broadcast: " + describe(sent.get(broadcasts)));
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Map<Integer, Notification> now = new HashMap<>();
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            Notification n = posted.getNotification();
            now.put(posted.getId(), n);
            if (shown.get(posted.getId()) != n) {
                System.out.println("notification " + posted.getId() + " on channel " + n.getChannelId() + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                        + (n.fullScreenIntent == null ? "" : ", full screen: " + describe(shadowOf(n.fullScreenIntent).getSavedIntent())));
            }
        }
        for (Integer id : shown.keySet()) {
            if (!now.containsKey(id)) {
                System.out.println("notification " + id + " removed");
            }
        }
        shown.clear();
        shown.putAll(now);
        List<ShadowLog.LogItem> items = ShadowLog.getLogs();
        for (; logs < items.size(); logs++) {
            ShadowLog.LogItem item = items.get(logs);
            if (item.tag.equals("ReactNativeJS") || item.tag.equals("OHReactHelper")) {
                System.out.println("JS side: " + item.msg);
            }
        }
    }

    private static String describe(Intent intent) {
        String text = intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                text += " " + key + "=" + extras.get(key);
            }
        }
        return text;
    }
}
