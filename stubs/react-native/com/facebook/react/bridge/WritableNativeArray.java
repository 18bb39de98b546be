/* Stand-in for React Native's bridge (React Native can't run on a JVM): called members only. */
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableNativeArray extends ArrayList<Object> implements WritableArray {
    @Override
    public void pushString(String value) {
        add(value);
    }

    @Override
    public void pushMap(WritableMap value) {
        add(value);
    }
}
