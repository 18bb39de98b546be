/* Stand-in for React Native's bridge (React Native can't run on a JVM): called members only. */
package com.facebook.react.bridge;

public interface WritableMap {
    void putBoolean(String key, boolean value);

    void putDouble(String key, double value);

    void putInt(String key, int value);

    void putString(String key, String value);

    void putMap(String key, WritableMap value);

    void putArray(String key, WritableArray value);
}
