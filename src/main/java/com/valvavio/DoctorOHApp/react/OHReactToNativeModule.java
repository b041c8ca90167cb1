package com.valvavio.DoctorOHApp.react;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class OHReactToNativeModule extends ReactContextBaseJavaModule {
    // Kept for the native side (OHFirebaseMessagingService), which sends its events through it;
    // null until React has started.
    public static ReactApplicationContext _reactContext;

    public OHReactToNativeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        _reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "OHReactToNativeModule";
    }
}
