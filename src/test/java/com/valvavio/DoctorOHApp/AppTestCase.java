/*
 * Base for the app's Robolectric tests: each test gets a freshly created messaging service, and
 * React stays unstarted until startApp runs MainActivity. Messages are built as JSON text and
 * handed to the service, and the main looper is drained before any check. events() then lists what
 * reached JavaScript.
 */
package com.valvavio.DoctorOHApp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.valvavio.DoctorOHApp.notification.OHFirebaseMessagingService;
import com.valvavio.DoctorOHApp.react.OHReactToNativeModule;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.Push;

// The app as a device runs it: a push message reaches the real service as the push sender delivers it.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected Application app;
    protected OHFirebaseMessagingService service;

    @Before
    public void resetStatics() {
        // Static fields outlive a single test, so they are reset before each one; otherwise a
        // React context or cancelled room from one test would change the next.
        OHReactToNativeModule._reactContext = null;
        OHFirebaseMessagingService.roomCancelArray.clear();
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(OHFirebaseMessagingService.class).create().get();
    }

    protected void startApp() {
        // setup drives onCreate, which starts React and, through OHReactPackage, sets
        // OHReactToNativeModule._reactContext.
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    protected void deliver(String type, String extra) {
        // extra is inserted unquoted, so it must be JSON text: deliver("3", "{}") gives
        // {"type":"3","title":"Title 3","body":"Body","extra":{}}.
        deliverData("{\"type\":\"" + type + "\",\"title\":\"Title " + type + "\",\"body\":\"Body\",\"extra\":" + extra + "}");
    }

    protected void deliverData(String data) {
        Push.deliver(service, data);
        // Runs work the service posted to the main thread, so assertions see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // What the JS side received, one "name, data" a line
    protected String events() {
        StringBuilder events = new StringBuilder();
        // Each JavaScript call is logged under ReactNativeJS, e.g. RCTDeviceEventEmitter.emit
        // [updateNoti, getdata], along with the Running line logged when React starts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ReactNativeJS")) {
            events.append(item.msg).append('\n');
        }
        return events.toString();
    }
}
