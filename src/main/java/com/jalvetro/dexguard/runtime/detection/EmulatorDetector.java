package com.jalvetro.dexguard.runtime.detection;

import android.content.Context;
import android.os.Build;

/**
 * Detects whether the app runs in an emulator, from the build properties the emulator images
 * report. Returns the given value on a real device, another value otherwise.
 */
public class EmulatorDetector {

    public static int isRunningInEmulator(Context context, int value) {
        boolean emulator = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk")
                || Build.PRODUCT.contains("emulator")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
        return emulator ? value ^ 1 : value;
    }
}
