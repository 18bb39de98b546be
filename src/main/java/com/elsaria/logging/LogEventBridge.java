/*
 * Implements the Logger interface by forwarding every log call to JavaScript as a LoggerEvent.
 * Each level's three overloads share one eventType string and build the message text. They hand
 * both to sendLogEvent, which packs eventType, tag and message into a map and emits it.
 */
package com.elsaria.logging;

import com.solraria.kaas.logging.Logger;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.elsaria.events.CosmaEventEmitter;

public class LogEventBridge implements Logger {

    private CosmaEventEmitter eventEmitter;

    public LogEventBridge(CosmaEventEmitter eventEmitter) {
        this.eventEmitter = eventEmitter;
    }

    /**
     * Payload keys are fixed as eventType, tag and message. For example, d("Ble", "rssi %d", -60)
     * yields {eventType: "dWithTag", tag: "Ble", message: "rssi -60"}.
     */
    private void sendLogEvent(String eventType, String tag, String formattedMsg) {
        WritableMap params = Arguments.createMap();
        params.putString("eventType", eventType);
        params.putString("tag", tag);
        params.putString("message", formattedMsg);

        eventEmitter.emit(
            CosmaEventEmitter.EventType.LOGGER_EVENT.getName(),
            params
        );
    }
    @Override
    public void d(String name, String format, Object... args) {
        // String.format throws IllegalFormatException when format and args do not match, and a
        // null format throws NullPointerException, before anything is emitted.
        sendLogEvent("dWithTag", name, String.format(format, args));
    }

    @Override
    public void d(String name, Throwable throwable) {
        // Only the tag reaches JavaScript; the message is empty and the throwable is not part of
        // the event.
        sendLogEvent("dWithTag", name, "");
    }

    @Override
    public void d(String name, Throwable throwable, String format, Object... args) {
        // Sends the formatted message only; as in the two-argument form, the throwable is not part
        // of the event.
        sendLogEvent("dWithTag", name, String.format(format, args));
    }

    @Override
    public void e(String name, String format, Object... args) {
        sendLogEvent("eWithTag", name, String.format(format, args));
    }

    @Override
    public void e(String name, Throwable throwable) {
        sendLogEvent("eWithTag", name, "");
    }

    @Override
    public void e(String name, Throwable throwable, String format, Object... args) {
        sendLogEvent("eWithTag", name, String.format(format, args));
    }

    @Override
    public void i(String name, String format, Object... args) {
        sendLogEvent("iWithTag", name, String.format(format, args));
    }

    @Override
    public void i(String name, Throwable throwable) {
        sendLogEvent("iWithTag", name, "");
    }

    @Override
    public void i(String name, Throwable throwable, String format, Object... args) {
        sendLogEvent("iWithTag", name, String.format(format, args));
    }

    @Override
    public void v(String name, String format, Object... args) {
        sendLogEvent("vWithTag", name, String.format(format, args));
    }

    @Override
    public void v(String name, Throwable throwable) {
        sendLogEvent("vWithTag", name, "");
    }

    @Override
    public void v(String name, Throwable throwable, String format, Object... args) {
        sendLogEvent("vWithTag", name, String.format(format, args));
    }

    @Override
    public void w(String name, String format, Object... args) {
        sendLogEvent("wWithTag", name, String.format(format, args));
    }

    @Override
    public void w(String name, Throwable throwable) {
        sendLogEvent("wWithTag", name, "");
    }

    @Override
    public void w(String name, Throwable throwable, String format, Object... args) {
        sendLogEvent("wWithTag", name, String.format(format, args));
    }

    @Override
    public void wtf(String name, String format, Object... args) {
        // Unlike the other levels, the eventType here is "wtf" with no WithTag suffix.
        sendLogEvent("wtf", name, String.format(format, args));
    }

    @Override
    public void wtf(String name, Throwable throwable) {
        sendLogEvent("wtf", name, "");
    }

    @Override
    public void wtf(String name, Throwable throwable, String format, Object... args) {
        sendLogEvent("wtf", name, String.format(format, args));
    }
}
