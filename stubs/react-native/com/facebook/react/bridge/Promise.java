/* Stand-in for React Native's bridge (React Native can't run on a JVM): called members only. */
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String message);

    void reject(String code, String message);

    void reject(String code, Throwable throwable);

    void reject(String code, String message, Throwable throwable);
}
