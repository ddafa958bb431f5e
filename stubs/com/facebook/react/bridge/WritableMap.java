// Stand-in for React Native's WritableMap: React Native is native code that can't run here.
package com.facebook.react.bridge;

public interface WritableMap {

    void putString(String key, String value);

    void putInt(String key, int value);
}
