/*
 * Each method formats its message, using String.format in the format variants, and passes it with
 * a level to log. log writes one logcat line under the fixed RNIbmVerify tag, prefixed with the
 * caller's tag, and sends the same text to JS through the emitter.
 */
package co.jalnoto.RNIbmVerify.Utils;

import android.util.Log;

import co.jalnoto.RNIbmVerify.events.EventEmitter;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

/**
 * Logs to logcat and forwards each line to JS as an "RNIbmVerifyLog" event {level, tag, message}.
 */
public class ReactLogger {
    private static final String TAG = "RNIbmVerify";
    private final EventEmitter emitter;

    public ReactLogger(EventEmitter emitter) {
        this.emitter = emitter;
    }

    public void logVerbose(String tag, String format, Object... args) {
        // String.format throws when the arguments do not fit the format, before anything is
        // logged.
        log(Log.VERBOSE, "verbose", tag, String.format(format, args), null);
    }

    public void logDebug(String tag, String format, Object... args) {
        log(Log.DEBUG, "debug", tag, String.format(format, args), null);
    }

    public void logInfo(String tag, String format, Object... args) {
        log(Log.INFO, "info", tag, String.format(format, args), null);
    }

    public void logError(String tag, String message, Throwable error) {
        log(Log.ERROR, "error", tag, message, error);
    }

    public void logException(String tag, Throwable error, String format, Object... args) {
        log(Log.ERROR, "error", tag, String.format(format, args), error);
    }

    private void log(int priority, String level, String tag, String message, Throwable error) {
        // Only the throwable's toString is appended, so no stack trace reaches logcat or JS.
        String text = error == null ? message : message + ": " + error;
        Log.println(priority, TAG, tag + ": " + text);
        WritableMap map = Arguments.createMap();
        map.putString("level", level);
        map.putString("tag", tag);
        map.putString("message", text);
        emitter.sendEvent("RNIbmVerifyLog", map);
    }
}
