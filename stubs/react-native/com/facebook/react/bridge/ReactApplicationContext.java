/* Stand-in for React Native's bridge (React Native can't run on a JVM): called members only. */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

/** The modules' context; events sent to JS go to the emitter that the host hands in. */
public class ReactApplicationContext extends ContextWrapper {
    private final DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter;
    private Activity currentActivity;

    public ReactApplicationContext(Context base, DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter) {
        super(base);
        this.eventEmitter = eventEmitter;
    }

    @SuppressWarnings("unchecked")
    public <T> T getJSModule(Class<T> jsInterface) {
        return (T) eventEmitter;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
    }
}
