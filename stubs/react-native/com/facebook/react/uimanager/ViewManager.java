/* Stand-in for React Native's bridge (React Native can't run on a JVM): called members only. */
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
