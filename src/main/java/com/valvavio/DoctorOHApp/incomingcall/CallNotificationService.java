/*
 * Turns a call payload into a foreground call notification. The payload is first saved as the
 * current call, then its data object supplies the title and body. The full-screen intent carries
 * the same payload to IncomingcallActivity, and that screen stops this service in onDestroy.
 */
package com.valvavio.DoctorOHApp.incomingcall;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.valvavio.DoctorOHApp.R;
import com.valvavio.DoctorOHApp.react.OHReactHelper;

import org.json.JSONObject;

// Rings for an incoming call while the app is in the background: a call notification on the
// "DROH" channel whose full-screen intent opens IncomingcallActivity with the payload.
public class CallNotificationService extends Service {
    /**
     * Fixed id, so a second start replaces the foreground notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 123;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String payload = intent.getStringExtra(IncomingcallActivity.OH_INCOMING_CALL_EXTRA);
        // Saved before parsing, so the payload is kept even when it is not valid JSON.
        OHReactHelper.setCurrentCallPayload(this, payload);
        // Starts as an empty object, so a payload that fails to parse or has no data object still
        // gives a notification whose title and body are empty strings from optString.
        JSONObject data = new JSONObject();
        try {
            data = new JSONObject(payload).getJSONObject("data");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent callIntent = new Intent(this, IncomingcallActivity.class);
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callIntent.putExtra(IncomingcallActivity.OH_INCOMING_CALL_EXTRA, payload);
        // Request code 0 with FLAG_UPDATE_CURRENT: a later call reuses the same PendingIntent and
        // replaces its extra with the newer payload.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, callIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(this, "DROH").setSmallIcon(R.drawable.ic_oh).setContentTitle(data.optString("title")).setContentText(data.optString("body")).setPriority(NotificationCompat.PRIORITY_HIGH).setCategory(NotificationCompat.CATEGORY_CALL).setFullScreenIntent(pendingIntent, true).build();
        startForeground(NOTIFICATION_ID, notification);
        // If the process is killed, the system does not recreate the service.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
