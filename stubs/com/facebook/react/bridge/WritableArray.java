// Stand-in for React Native's WritableArray: React Native is native code that can't run here.
package com.facebook.react.bridge;

public interface WritableArray {

    void pushString(String value);
}
