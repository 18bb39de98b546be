/*
 * Runs React Native modules without a JS runtime. The constructor builds one
 * ReactApplicationContext whose event sink prints each event, and collects the modules of every
 * package by name. serve passes each line that is neither blank nor starting with # to call. call
 * splits the line into words, finds the module and its @ReactMethod, and fills the parameters from
 * the words, supplying a printing promise or callback where the method asks for one. It then
 * invokes the method and idles Robolectric's main looper until the promise settles or a time limit
 * passes. All output goes through one synchronized print, so lines written from different threads
 * come out whole.
 */
package com.elsaria.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Does React Native's part for the packages it is given, and no more: creates their modules on one
 * ReactApplicationContext, calls a {@link ReactMethod} by module and method name for each input line
 * ({@code Module method arg...}; an argument with spaces in double quotes), and prints each promise's
 * resolution or rejection and each event sent to JS.
 */
public class Host {

    /**
     * Each match is either a double-quoted run (group 1, quotes dropped, possibly empty or holding
     * spaces) or a run of non-space characters (group 2). For example, `Mod call "a b" 3` gives
     * the words Mod, call, a b and 3. An unclosed quote cannot match the first branch, so `"a`
     * becomes one word with the quote kept.
     */
    private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");
    /**
     * Bounds the wait when the method takes a Promise; EVENT_WAIT_MS is how long the looper runs
     * for methods without one, so the events they post still get printed.
     */
    private static final long PROMISE_TIMEOUT_MS = 20_000;
    private static final long EVENT_WAIT_MS = 500;

    /**
     * Insertion order keeps the module list printed by the example host in package order; a later
     * module with the same name replaces the earlier one in the same slot.
     */
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();
    private final PrintStream out;
    private final ReactApplicationContext context;

    public Host(Application application, List<ReactPackage> packages, PrintStream out) {
        this.out = out;
        // Each event a module sends to JS through this context arrives at the lambda and is
        // printed as "event name data".
        context = new ReactApplicationContext(application,
                (eventName, data) -> print("event " + eventName + " " + data));
        for (ReactPackage reactPackage : packages) {
            // Every module of every package is created once, on the same shared context.
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                modules.put(module.getName(), module);
            }
        }
    }

    public ReactApplicationContext getContext() {
        return context;
    }

    public Map<String, NativeModule> getModules() {
        return modules;
    }

    /**
     * Reads until end of stream; each call, including its wait, finishes before the next line is
     * read.
     */
    public void serve(BufferedReader in) throws IOException {
        String line;
        while ((line = in.readLine()) != null) {
            if (!line.isBlank() && !line.startsWith("#")) {
                call(line);
            }
        }
    }

    public void call(String line) {
        List<String> words = new ArrayList<>();
        Matcher matcher = WORD.matcher(line);
        while (matcher.find()) {
            words.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
        }
        // Callers must pass a line with at least one word; serve ensures this by skipping blank
        // lines.
        NativeModule module = modules.get(words.get(0));
        if (module == null) {
            print("error unknown module " + words.get(0) + ", known: " + modules.keySet());
            return;
        }
        // A line with only a module name gives null here and prints "(none)" as the method.
        Method method = words.size() < 2 ? null : findReactMethod(module, words.get(1));
        if (method == null) {
            print("error unknown method " + (words.size() < 2 ? "(none)" : words.get(1)) + " of " + words.get(0));
            return;
        }
        // Parameters are filled in declaration order. Promise and Callback take no word, and every
        // other parameter takes the next word. For example, a method (String, int, Promise) given
        // the words x and 5 receives "x", 5 and a new promise.
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        List<String> given = words.subList(2, words.size());
        PrintingPromise promise = null;
        int next = 0;
        try {
            for (int i = 0; i < types.length; i++) {
                if (types[i] == Promise.class) {
                    // If a method had several Promise parameters, only the last one created would
                    // be waited for.
                    args[i] = promise = new PrintingPromise();
                } else if (types[i] == Callback.class) {
                    args[i] = (Callback) values -> print("callback " + List.of(values));
                } else if (next < given.size()) {
                    // A word that does not parse, such as "x" for an int, throws
                    // NumberFormatException, which is an IllegalArgumentException and is reported
                    // by the catch below.
                    args[i] = convert(types[i], given.get(next++));
                } else {
                    throw new IllegalArgumentException("too few arguments");
                }
            }
            // Words left over after the last parameter are rejected, just as missing ones are.
            if (next < given.size()) {
                throw new IllegalArgumentException("too many arguments");
            }
        } catch (IllegalArgumentException e) {
            print("error " + method.getName() + ": " + e.getMessage());
            return;
        }
        try {
            // An exception thrown inside the method arrives wrapped in InvocationTargetException,
            // and its cause is printed; no waiting follows an error.
            method.invoke(module, args);
        } catch (InvocationTargetException e) {
            print("error " + method.getName() + " threw " + e.getCause());
            return;
        } catch (IllegalAccessException e) {
            print("error " + e);
            return;
        }
        // With no Promise parameter this passes null, which runs the looper for EVENT_WAIT_MS
        // only.
        waitFor(promise);
    }

    private static Method findReactMethod(NativeModule module, String name) {
        // getMethods returns the public methods, including inherited ones, in no fixed order, so
        // with overloaded ReactMethods of one name the one chosen is unspecified.
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class)) {
                return method;
            }
        }
        return null;
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any case and false for every other word.
     * Parameter types not listed here, such as maps or arrays, are reported as unsupported.
     */
    private static Object convert(Class<?> type, String word) {
        if (type == String.class) {
            return word;
        } else if (type == int.class || type == Integer.class) {
            return Integer.parseInt(word);
        } else if (type == double.class || type == Double.class) {
            return Double.parseDouble(word);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(word);
        }
        throw new IllegalArgumentException("unsupported argument type " + type.getSimpleName());
    }

    /** Runs the main looper, where the modules post their results, until the promise settles. */
    private void waitFor(PrintingPromise promise) {
        // The deadline is 500 ms from now without a promise, or 20 000 ms with one.
        long end = System.currentTimeMillis() + (promise == null ? EVENT_WAIT_MS : PROMISE_TIMEOUT_MS);
        while (System.currentTimeMillis() < end && (promise == null || !promise.settled)) {
            // idle runs every task currently due on the main looper; the short sleep gives other
            // threads time to post results before the next pass.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and returns without printing a timeout.
                Thread.currentThread().interrupt();
                return;
            }
        }
        if (promise != null && !promise.settled) {
            print("error no answer within " + PROMISE_TIMEOUT_MS + " ms");
        }
    }

    private synchronized void print(String text) {
        out.println(text);
        out.flush();
    }

    /**
     * Settlement may come from any thread, so settled is volatile, letting the polling loop in
     * waitFor see it.
     */
    private class PrintingPromise implements Promise {
        volatile boolean settled;

        /**
         * Prints before setting the flag, so the result line is out before waitFor returns. A
         * second settlement prints again, since nothing guards against it.
         */
        private void settle(String text) {
            print(text);
            settled = true;
        }

        @Override
        public void resolve(Object value) {
            settle("resolve " + value);
        }

        @Override
        public void reject(String message) {
            settle("reject " + message);
        }

        @Override
        public void reject(String code, String message) {
            settle("reject " + code + " " + message);
        }

        @Override
        public void reject(String code, Throwable throwable) {
            settle("reject " + code + " " + throwable);
        }

        @Override
        public void reject(String code, String message, Throwable throwable) {
            settle("reject " + code + " " + message + ": " + throwable);
        }
    }
}
