// Stand-in for React Native's NativeModule: React Native is native code that can't run here.
package com.facebook.react.bridge;

public interface NativeModule {

    String getName();
}
