/*
 * Exercises the root, emulator and debug detectors under Robolectric. Each detector is handed a
 * token and returns it unchanged when its check passes and some other value when it trips, so the
 * tests compare results against ID rather than a boolean. Build properties, application flags and
 * the debugger state are set per test through Robolectric shadows.
 */
package com.jalvetro.dexguard.runtime.detection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Debug;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DetectorsTest {

    /**
     * Arbitrary token whose only job is to be recognisable in the detectors' return values.
     */
    private static final int ID = 123456;

    /** A debugger attached to the process. */
    @Implements(Debug.class)
    public static class AttachedDebugger {
        @Implementation
        protected static boolean isDebuggerConnected() {
            return true;
        }
    }

    @Test
    public void passOnAReleaseDevice() {
        Application app = RuntimeEnvironment.getApplication();
        // Release tags give the root check a build it should pass.
        ShadowBuild.setTags("release-keys");
        assertEquals(ID, RootDetector.isDeviceRooted(app, ID));
        assertEquals(ID, EmulatorDetector.isRunningInEmulator(app, ID));
        assertEquals(ID, DebugDetector.isDebuggable(app, ID));
        assertEquals(ID, DebugDetector.isDebuggerConnected(ID));
    }

    @Test
    public void rootedOnTestKeys() {
        ShadowBuild.setTags("test-keys");
        assertNotEquals(ID, RootDetector.isDeviceRooted(RuntimeEnvironment.getApplication(), ID));
    }

    @Test
    public void emulatorOnItsBuildProperties() {
        ShadowBuild.setFingerprint("generic_x86/sdk_gphone_x86/generic_x86:11/RSR1.201013.001/6903271:userdebug/dev-keys");
        assertNotEquals(ID, EmulatorDetector.isRunningInEmulator(RuntimeEnvironment.getApplication(), ID));
        // Clearing the fingerprint first means the second assertion rests on the hardware value
        // alone.
        ShadowBuild.reset();
        ShadowBuild.setHardware("ranchu");
        assertNotEquals(ID, EmulatorDetector.isRunningInEmulator(RuntimeEnvironment.getApplication(), ID));
    }

    @Test
    public void debuggableFlagFails() {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the debuggable bit on the running application's info, which isDebuggable then sees.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertNotEquals(ID, DebugDetector.isDebuggable(app, ID));
    }

    @Test
    @Config(shadows = AttachedDebugger.class)
    public void attachedDebuggerFails() {
        assertNotEquals(ID, DebugDetector.isDebuggerConnected(ID));
    }
}
