/*
 * Sends named events with a map payload from Java to React Native JavaScript listeners.
 */
package com.elsaria.events;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class CosmaEventEmitter {

    /**
     * Each constant carries the exact event name JavaScript listens for, so renaming a string
     * breaks that subscription. Callers pass getName(); for example,
     * USER_AUTHENTICATION_STATUS_EVENT sends "UserAuthenticationStatusEvent".
     */
    public enum EventType {
        VIRTUAL_KEYS_EVENT("VirtualKeysEvent"),
        VEHICLE_WARNINGS_EVENT("VehicleWarningEvent"),
        ERROR_EVENT("ErrorEvent"),
        CONNECTION_STATUS_EVENT("ConnectionStatusEvent"),
        USER_AUTHENTICATION_STATUS_EVENT("UserAuthenticationStatusEvent"),
        PIN_INPUT_REQUIRED_EVENT("PinInputRequiredEvent"),
        PIN_INPUT_DISMISS_EVENT("PinDismissEvent"),
        LOGGER_EVENT("LoggerEvent"),
        CAR_STATUS_EVENT("CarStatusEvent"),
        NFC_EVENT("NfcEvent");

        private String name;

        EventType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private ReactApplicationContext reactContext;

    public CosmaEventEmitter(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    /**
     * Looks up the RCTDeviceEventEmitter JavaScript module on each call and emits through it; the
     * name is not checked against EventType.
     */
    public void emit(String eventName, WritableMap params) {
        reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit(eventName, params);
    }

}
