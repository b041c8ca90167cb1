// Stand-in for React Native (a host program that cannot run on a JVM): only what this app calls.
// React starts once per host: a ReactApplicationContext over the application and the native
// modules of the host's packages.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public abstract class ReactNativeHost {
    private final Application application;
    private ReactApplicationContext reactContext;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    protected abstract List<ReactPackage> getPackages();

    void start() {
        if (reactContext == null) {
            reactContext = new ReactApplicationContext(application);
            for (ReactPackage reactPackage : getPackages()) {
                reactPackage.createNativeModules(reactContext);
            }
        }
    }
}
