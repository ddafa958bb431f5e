// Stand-in for React Native's DeviceEventManagerModule: React Native is native code that can't run here.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
