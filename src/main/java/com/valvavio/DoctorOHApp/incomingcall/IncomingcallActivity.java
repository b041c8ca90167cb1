/*
 * Shows an incoming call from the push payload in its extra, with the data object's title and body
 * on screen. Accepting parses the payload again, passes it to
 * OHFirebaseMessagingService.sendBroadcastIncoming and opens MainActivity. Declining, or a local
 * "cancel_incoming_call" broadcast, only finishes the screen.
 */
package com.valvavio.DoctorOHApp.incomingcall;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valvavio.DoctorOHApp.MainActivity;
import com.valvavio.DoctorOHApp.R;
import com.valvavio.DoctorOHApp.notification.OHFirebaseMessagingService;

import org.json.JSONException;
import org.json.JSONObject;

public class IncomingcallActivity extends Activity {
    // The whole push message JSON text of the call
    public static final String OH_INCOMING_CALL_EXTRA = "OH_INCOMING_CALL_EXTRA";
    public static boolean flagDestroy = false;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only finishes this screen while
     * the screen exists.
     */
    private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incomingcall);
        final String payload = getIntent().getStringExtra(OH_INCOMING_CALL_EXTRA);
        // A missing or non-JSON payload, or one without a data object, leaves both texts at their
        // layout defaults, and the buttons still work.
        try {
            JSONObject data = new JSONObject(payload).getJSONObject("data");
            ((TextView) findViewById(R.id.title)).setText(data.optString("title"));
            ((TextView) findViewById(R.id.body)).setText(data.optString("body"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The payload is parsed again at click time; if that fails, the app still opens and the
        // screen still finishes.
        findViewById(R.id.accept).setOnClickListener(v -> {
            try {
                OHFirebaseMessagingService.sendBroadcastIncoming(new JSONObject(payload));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Finishing after starting MainActivity takes the call screen off the back stack.
            startActivity(new Intent(this, MainActivity.class));
            finish();
        });
        findViewById(R.id.decline).setOnClickListener(v -> finish());
        LocalBroadcastManager.getInstance(this).registerReceiver(cancelReceiver, new IntentFilter("cancel_incoming_call"));
    }

    @Override
    protected void onDestroy() {
        // Paired with the registration in onCreate; LocalBroadcastManager would otherwise keep
        // holding the receiver and, through it, this activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cancelReceiver);
        flagDestroy = true;
        // The ringing notification ends with the screen
        stopService(new Intent(this, CallNotificationService.class));
        super.onDestroy();
    }
}
