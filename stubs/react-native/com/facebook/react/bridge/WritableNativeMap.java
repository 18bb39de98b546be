/* Stand-in for React Native's bridge (React Native can't run on a JVM): called members only. */
package com.facebook.react.bridge;

import java.util.LinkedHashMap;

/** A map that prints as the JSON-like text JS would see. */
public class WritableNativeMap extends LinkedHashMap<String, Object> implements WritableMap {
    @Override
    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        put(key, value);
    }

    @Override
    public void putString(String key, String value) {
        put(key, value);
    }

    @Override
    public void putMap(String key, WritableMap value) {
        put(key, value);
    }

    @Override
    public void putArray(String key, WritableArray value) {
        put(key, value);
    }
}
