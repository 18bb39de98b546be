/*
 * Runs RtcSyncWorker synchronously and checks that it asks a MockWebServer for /servertime and
 * stores device time minus server time, in milliseconds, under RTC_TIME_DIFF. The session is built
 * with a SecurityController that answers null to everything and is marked open through the
 * SESSION_OPEN preference. The client returned by carStatusReceived() is pointed at the mock
 * server and given credentials before the worker runs.
 */
package com.solraria.cosma.core.internal.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.work.ListenableWorker;
import androidx.work.testing.TestWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.solraria.cosma.core.SmartAccess;
import com.solraria.cosma.core.inject.TestModule;
import com.solraria.cosma.core.internal.preferences.PlainPreferences;
import com.solraria.cosma.core.preferences.SharedPreferencesStore.PreferenceKey;
import com.solraria.cosma.core.session.factory.SessionHolder;

import java.util.concurrent.Executors;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RtcSyncWorkerTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void clear() throws Exception {
        // SDK is a shared instance, so it is cleared; the server is shut down so its port and
        // thread are released.
        SmartAccess.SDK.clear();
        server.shutdown();
    }

    @Test
    public void syncStoresServerTimeOffset() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        TestModule.install(TestModule.security((name, args) -> null));
        SessionHolder.init(app, "http://localhost/", null);
        SessionHolder.getSession().attach(SmartAccess.SDK);
        PlainPreferences preferences = new PlainPreferences(app);
        preferences.setFlag(PreferenceKey.SESSION_OPEN);
        // The one queued reply is the server time the worker should read.
        server.enqueue(new MockResponse().setBody("{\"timestamp\":\"2020-01-01T00:00:00Z\"}"));
        SessionHolder.getSession().carStatusReceived().baseUrl(server.url("/").toString());
        SessionHolder.getSession().carStatusReceived().setAuthentication("key", "secret");

        // doWork() is called directly on the test thread, so the result is known on return without
        // scheduling.
        ListenableWorker.Result result = TestWorkerBuilder.from(app, RtcSyncWorker.class, Executors.newSingleThreadExecutor())
                .build().doWork();

        assertEquals(ListenableWorker.Result.success(), result);
        assertTrue(server.takeRequest().getPath().endsWith("/servertime"));
        // Example: if the device clock reads six years after 2020-01-01T00:00:00Z, the expected
        // offset is about six years in milliseconds; the 60,000 ms tolerance covers the time
        // between the worker's clock reading and this one.
        long expected = System.currentTimeMillis() - DateTime.parse("2020-01-01T00:00:00Z").getMillis();
        assertEquals(expected, preferences.getLongValue(PreferenceKey.RTC_TIME_DIFF), 60_000);
    }
}
