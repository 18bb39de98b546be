/*
 * Adapts the Logger interface to android.util.Log: each method expands msgFormat with its args
 * through String.format and hands the text, plus any Throwable, to the Log method of the same
 * letter. Only the wtf, e and w methods pass anything on to Log.
 */
package com.solraria.kaas.logging;

import android.util.Log;

import androidx.annotation.Keep;

@Keep
public class LogcatLogger implements Logger {

    /**
     * Passed with a lone Throwable in e, because android.util.Log has no e(tag, Throwable)
     * overload while w and wtf do.
     */
    private static final String EMPTY_MSG = "";

    @Override
    public void wtf(String tag, String msgFormat, Object... args) {
        // String.format runs before Log sees the text, so a format that does not fit its args,
        // such as "50%" with no args, throws an IllegalFormatException from this call instead of
        // logging.
        Log.wtf(tag, String.format(msgFormat, args));
    }

    @Override
    public void wtf(String tag, Throwable throwable) {
        Log.wtf(tag, throwable);
    }

    @Override
    public void wtf(String tag, Throwable throwable, String msgFormat, Object... args) {
        // Log takes the message before the Throwable, the reverse of this method's parameter
        // order.
        Log.wtf(tag, String.format(msgFormat, args), throwable);
    }

    @Override
    public void e(String tag, String msgFormat, Object... args) {
        Log.e(tag, String.format(msgFormat, args));
    }

    @Override
    public void e(String tag, Throwable throwable) {
        Log.e(tag, EMPTY_MSG, throwable);
    }

    @Override
    public void e(String tag, Throwable throwable, String msgFormat, Object... args) {
        Log.e(tag, String.format(msgFormat, args), throwable);
    }

    @Override
    public void w(String tag, String msgFormat, Object... args) {
        Log.w(tag, String.format(msgFormat, args));
    }

    @Override
    public void w(String tag, Throwable throwable) {
        Log.w(tag, throwable);
    }

    @Override
    public void w(String tag, Throwable throwable, String msgFormat, Object... args) {
        Log.w(tag, String.format(msgFormat, args), throwable);
    }

    @Override
    public void i(String tag, String msgFormat, Object... args) {
        String.format(msgFormat, args);
    }

    @Override
    public void i(String tag, Throwable throwable) {
    }

    @Override
    public void i(String tag, Throwable throwable, String msgFormat, Object... args) {
        String.format(msgFormat, args);
    }

    @Override
    public void d(String tag, String msgFormat, Object... args) {
        String.format(msgFormat, args);
    }

    @Override
    public void d(String tag, Throwable throwable) {
    }

    @Override
    public void d(String tag, Throwable throwable, String msgFormat, Object... args) {
        String.format(msgFormat, args);
    }

    @Override
    public void v(String tag, String msgFormat, Object... args) {
        String.format(msgFormat, args);
    }

    @Override
    public void v(String tag, Throwable throwable) {
    }

    @Override
    public void v(String tag, Throwable throwable, String msgFormat, Object... args) {
        String.format(msgFormat, args);
    }

}
