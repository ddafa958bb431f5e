// Stand-in for React Native's Callback: React Native is native code that can't run here.
package com.facebook.react.bridge;

public interface Callback {

    void invoke(Object... args);
}
