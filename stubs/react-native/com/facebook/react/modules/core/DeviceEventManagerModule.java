/* Stand-in for React Native's bridge (React Native can't run on a JVM): called members only. */
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
