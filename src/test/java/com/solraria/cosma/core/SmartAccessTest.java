/*
 * Checks that SmartAccess.SDK throws IllegalStateException for its calls while no session is
 * attached and again after clear(), and that a failed device check makes init throw before any RTC
 * sync work is queued. Each test starts with a test WorkManager and a TestModule whose
 * SecurityController proxy never emits from tlsStateChanged or initProvider and answers null
 * otherwise. clear() runs after every test because SDK is one shared instance that would otherwise
 * carry a session into the next test.
 */
package com.solraria.cosma.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;


import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.solraria.cosma.communication.plugin.Plugin;
import com.solraria.cosma.core.inject.TestModule;
import com.solraria.cosma.core.internal.rtc.RtcController;
import com.solraria.cosma.core.session.factory.SessionHolder;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class SmartAccessTest {

    /**
     * Proxy Plugin for Config: equals compares identity with the argument, methods returning int
     * give 1, and any other method answers null.
     */
    static Plugin plugin() {
        return (Plugin) Proxy.newProxyInstance(Plugin.class.getClassLoader(), new Class<?>[]{Plugin.class},
                (proxy, method, args) -> method.getName().equals("equals") ? proxy == args[0]
                        : method.getReturnType() == int.class ? 1 : null);
    }

    @Before
    public void session() throws ReflectiveOperationException {
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication());
        // Never-emitting streams keep the SDK's subscriptions pending without ending in an error.
        TestModule.install(TestModule.security((name, args) -> name.equals("tlsStateChanged") ? Flowable.never()
                : name.equals("initProvider") ? Single.never() : null));
    }

    @After
    public void clear() throws IllegalAccessException {
        SmartAccess.SDK.clear();
    }

    @Test
    public void refusesOperationsBeforeInitAndAfterClear() throws IllegalAccessException {
        assertThrows(IllegalStateException.class, () -> SmartAccess.SDK.closeSession());
        assertThrows(IllegalStateException.class, () -> SmartAccess.SDK.sendCommand((byte) 1, (byte) 2));

        // the session init() builds before its safety check
        SessionHolder.init(RuntimeEnvironment.getApplication(), "http://localhost/", null);
        // Attaching the SDK to the freshly built session is what lets isSessionOpened and
        // virtualKeys answer instead of throwing.
        SessionHolder.getSession().attach(SmartAccess.SDK);
        assertFalse(SmartAccess.SDK.isSessionOpened());
        assertNotNull(SmartAccess.SDK.virtualKeys());

        // After clear() the SDK is back in its first state, so the same calls that just worked
        // throw again.
        SmartAccess.SDK.clear();
        assertThrows(IllegalStateException.class, () -> SmartAccess.SDK.isSessionOpened());
        assertThrows(IllegalStateException.class, () -> SmartAccess.SDK.virtualKeys());
    }

    @Test
    public void failedSafetyCheckStopsInit() throws Exception {
        // Emulator and debug-device runs are allowed, which leaves the test-keys build tag as the
        // condition this test relies on to make init throw.
        ShadowBuild.setTags("test-keys");
        SmartAccess.Config config = new SmartAccess.Config(RuntimeEnvironment.getApplication(), plugin())
                .allowRunOnSimulator().allowRunOnDebugDevice();
        // getWorkInfosByTag returns a future; get() blocks until the test WorkManager answers, and
        // an empty list means nothing was queued under that tag.
        assertThrows(RuntimeException.class, () -> SmartAccess.SDK.init(config));
        // the schedulers are never started
        assertTrue(WorkManager.getInstance(RuntimeEnvironment.getApplication())
                .getWorkInfosByTag(RtcController.class.getCanonicalName() + ".SMARTACCESS_RTC_SYNC").get().isEmpty());
    }
}
