package com.jalvetro.dexguard.runtime.detection;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Detects whether the device is rooted: a build signed with test keys, or an su binary on the
 * path. Returns the given value when no sign of root is found, another value otherwise.
 */
public class RootDetector {

    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
            "/system/app/Superuser.apk"};

    public static int isDeviceRooted(Context context, int value) {
        int found = Build.TAGS != null && Build.TAGS.contains("test-keys") ? 1 : 0;
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                found |= 2;
            }
        }
        return value ^ found;
    }
}
