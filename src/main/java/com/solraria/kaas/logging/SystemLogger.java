/*
 * Writes each log call as one line on System.out: a level letter, the tag in brackets and the
 * message, preceded by an ANSI escape on every level except verbose. Throwable variants print only
 * the throwable's localized message, after a colon when a format is also given. Only v with both a
 * throwable and a format also prints the stack trace.
 */
package com.solraria.kaas.logging;

import androidx.annotation.Keep;

@Keep
public class SystemLogger implements Logger {

    @Override
    public void wtf(String tag, String format, Object... args) {
        // The caller's format is expanded first and inserted through %s, so a % in the result is
        // not read again: format "%d%%" with 50 yields "WTF: [Net] 50%".
        System.out.println(String.format("\u001B[31mWTF: [%s] %s", tag, String.format(format, args)));
    }

    @Override
    public void wtf(String tag, Throwable throwable) {
        // getLocalizedMessage can be null, and %s then prints the word null; a null throwable
        // throws NullPointerException here.
        System.out.println(String.format("\u001B[31mWTF: [%s] %s", tag, throwable.getLocalizedMessage()));
    }

    @Override
    public void wtf(String tag, Throwable throwable, String format, Object... args) {
        // The message comes before the throwable text: format "retry %d" with 3 and an exception
        // message "timeout" give "WTF: [Net] retry 3: timeout" after the escape.
        System.out.println(String.format("\u001B[31mWTF: [%s] %s: %s", tag, String.format(format, args), throwable.getLocalizedMessage()));
    }

    @Override
    public void e(String tag, String format, Object... args) {
        System.out.println(String.format("\u001B[91mE: [%s] %s", tag, String.format(format, args)));
    }

    @Override
    public void e(String tag, Throwable throwable) {
        System.out.println(String.format("\u001B[91mE: [%s] %s", tag, throwable.getLocalizedMessage()));
    }

    @Override
    public void e(String tag, Throwable throwable, String format, Object... args) {
        System.out.println(String.format("\u001B[91mE: [%s] %s: %s", tag, String.format(format, args), throwable.getLocalizedMessage()));
    }

    @Override
    public void w(String tag, String format, Object... args) {
        System.out.println(String.format("\u001B[33mW: [%s] %s", tag, String.format(format, args)));
    }

    @Override
    public void w(String tag, Throwable throwable) {
        System.out.println(String.format("\u001B[33mW: [%s] %s", tag, throwable.getLocalizedMessage()));
    }

    @Override
    public void w(String tag, Throwable throwable, String format, Object... args) {
        System.out.println(String.format("\u001B[33mW: [%s] %s: %s", tag, String.format(format, args), throwable.getLocalizedMessage()));
    }

    @Override
    public void i(String tag, String format, Object... args) {
        System.out.println(String.format("\u001B[32mI: [%s] %s", tag, String.format(format, args)));
    }

    @Override
    public void i(String tag, Throwable throwable) {
        System.out.println(String.format("\u001B[32mI: [%s] %s", tag, throwable.getLocalizedMessage()));
    }

    @Override
    public void i(String tag, Throwable throwable, String format, Object... args) {
        System.out.println(String.format("\u001B[32mI: [%s] %s: %s", tag, String.format(format, args), throwable.getLocalizedMessage()));
    }

    @Override
    public void d(String tag, String format, Object... args) {
        System.out.println(String.format("\u001B[34mD: [%s] %s", tag, String.format(format, args)));
    }

    @Override
    public void d(String tag, Throwable throwable) {
        System.out.println(String.format("\u001B[34mD: [%s] %s", tag, throwable.getLocalizedMessage()));
    }

    @Override
    public void d(String tag, Throwable throwable, String format, Object... args) {
        System.out.println(String.format("\u001B[34mD: [%s] %s: %s", tag, String.format(format, args), throwable.getLocalizedMessage()));
    }

    @Override
    public void v(String tag, String format, Object... args) {
        // The verbose format has no escape prefix, unlike the other levels.
        System.out.println(String.format("V: [%s] %s", tag, String.format(format, args)));
    }

    @Override
    public void v(String tag, Throwable throwable) {
        System.out.println(String.format("V: [%s] %s", tag, throwable.getLocalizedMessage()));
    }

    @Override
    public void v(String tag, Throwable throwable, String format, Object... args) {
        System.out.println(String.format("V: [%s] %s: %s", tag, String.format(format, args), throwable.getLocalizedMessage()));
        // printStackTrace writes to System.err, so the trace may interleave with the System.out
        // line above.
        throwable.printStackTrace();
    }

}
