package com.valvavio.DoctorOHApp;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.valvavio.DoctorOHApp.notification.OHFirebaseMessagingService;
import com.valvavio.DoctorOHApp.react.OHReactToNativeModule;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

// The app as a device runs it: a push message reaches the real service through handleIntent.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected Application app;
    protected OHFirebaseMessagingService service;

    @Before
    public void resetStatics() {
        OHReactToNativeModule._reactContext = null;
        OHFirebaseMessagingService.roomCancelArray.clear();
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(OHFirebaseMessagingService.class).create().get();
    }

    protected void startApp() {
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    protected void putAppInBackground() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    protected void deliver(String type, String extra) {
        deliverData("{\"type\":\"" + type + "\",\"title\":\"Title " + type + "\",\"body\":\"Body\",\"extra\":" + extra + "}");
    }

    protected void deliverData(String data) {
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        service.handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(bundle));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // What the JS side received, one "name, data" a line
    protected String events() {
        StringBuilder events = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ReactNativeJS")) {
            events.append(item.msg).append('\n');
        }
        return events.toString();
    }
}
