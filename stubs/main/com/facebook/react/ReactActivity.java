// Stand-in for React Native (a host program that cannot run on a JVM): only what this app calls.
// The activity that hosts the JavaScript app: when created it starts React.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public abstract class ReactActivity extends Activity {
    protected String getMainComponentName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ReactApplication) getApplication()).getReactNativeHost().start();
        Log.i("ReactNativeJS", "Running \"" + getMainComponentName() + "\"");
    }
}
