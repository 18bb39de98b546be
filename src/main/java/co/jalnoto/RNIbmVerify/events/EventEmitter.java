package co.jalnoto.RNIbmVerify.events;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Sends the module's events (log lines, pending transactions found by MFAPoller) to JS. The last one
 * made is kept, so the poller service, which has no React context of its own, can reach JS.
 */
public class EventEmitter {
    private static EventEmitter current;
    private final ReactApplicationContext reactContext;

    public EventEmitter(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
        current = this;
    }

    public static EventEmitter current() {
        return current;
    }

    public void sendEvent(String eventName, Object data) {
        if (reactContext != null) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, data);
        }
    }
}
