/*
 * Static helpers that native code uses to reach React and to query the device. Events go to
 * JavaScript through the device event emitter of a given ReactContext, where a null context means
 * React has not started. startReact wraps a screen name and data into one JSON event, then closes
 * the activity that handed over. The current call payload is kept in private shared preferences
 * named after TAG, under the key currentCallPayload.
 */
package com.valvavio.DoctorOHApp.react;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class OHReactHelper {
    /**
     * Also names the preferences file, so changing it would make the stored call payload
     * unreachable.
     */
    private static final String TAG = "OHReactHelper";

    //Send an event with its data to the React side
    public static void broadcastData(ReactContext reactContext, String eventName, String data) {
        // A null context drops the event with an error log instead of throwing, so callers need no
        // check of their own.
        if (reactContext == null) {
            Log.e(TAG, "React is not started, event dropped: " + eventName);
            return;
        }
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, data);
    }

    //Ask React to open a screen with the data; the native screen handing over is finished
    public static void startReact(ReactContext reactContext, String eventName, String screen, String data, Activity activity) throws JSONException {
        // Example: screen OHIncomingCall and data {"type":"2"} give
        // {"screen":"OHIncomingCall","data":"{\"type\":\"2\"}"}, where data stays an escaped
        // string inside the JSON.
        JSONObject params = new JSONObject();
        params.put("screen", screen);
        params.put("data", data);
        broadcastData(reactContext, eventName, params.toString());
        // The event is sent before finishing; activity may be null when no screen hands over.
        if (activity != null) {
            activity.finish();
        }
    }

    //The payload of the current call; "" clears it
    public static void setCurrentCallPayload(Context context, String payload) {
        // apply writes to disk asynchronously, but later reads through the same preferences
        // already see the new value.
        context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putString("currentCallPayload", payload).apply();
    }

    public static void startVibrateContext(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Pattern in milliseconds: start at once, vibrate 500, pause 300, vibrate 500; -1 plays it
        // once without repeating.
        vibrator.vibrate(new long[]{0, 500, 300, 500}, -1);
    }

    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null; that counts as not in the foreground.
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only the process named after the package counts, and only at foreground importance.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
