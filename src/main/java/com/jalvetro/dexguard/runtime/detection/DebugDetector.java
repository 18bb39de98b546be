package com.jalvetro.dexguard.runtime.detection;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Debug;

/**
 * Detects a debuggable build and an attached debugger. Each check returns the given value when it
 * passes, another value otherwise.
 */
public class DebugDetector {

    public static int isDebuggable(Context context, int value) {
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        return debuggable ? value ^ 1 : value;
    }

    public static int isDebuggerConnected(int value) {
        return Debug.isDebuggerConnected() || Debug.waitingForDebugger() ? value ^ 1 : value;
    }
}
