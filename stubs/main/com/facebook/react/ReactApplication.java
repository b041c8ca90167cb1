// Stand-in for React Native (a host program that cannot run on a JVM): only what this app calls.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
