/*
 * Checks that dismissing the notification raised by requestUserAuthentication answers the request
 * with false, both on the Rx stream and as a JS event. setUp registers the controller with the
 * CosmaHondaManager instance for the app, then requests authentication and subscribes a
 * TestSubscriber at once, so the value emitted later is recorded.
 */
package com.elsaria.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.elsaria.CosmaHondaManager;
import com.facebook.react.bridge.ReactApplicationContext;

import io.reactivex.subscribers.TestSubscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserAuthenticationTest {

    private final List<Object[]> events = new ArrayList<>();
    private Application app;
    private RNUserAuthenticationController controller;
    private TestSubscriber<Boolean> results;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        controller = new RNUserAuthenticationController(
                new ReactApplicationContext(app, (name, data) -> events.add(new Object[]{name, data})));
        // The controller is registered before the request is made, in the instance getInstance
        // returns for this application.
        CosmaHondaManager.getInstance(app).setAuthController(controller);
        results = controller.requestUserAuthentication().test();
    }

    @Test
    public void dismissingTheNotificationRefusesAuthentication() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());

        // deleteIntent is the PendingIntent sent when the user swipes the notification away;
        // idling the main looper delivers it.
        shown.get(0).deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one value, false, must have been emitted.
        results.assertValues(false);
        assertEvent(false);
    }

    /**
     * Requires exactly one emitted event, named UserAuthenticationStatusEvent, whose payload map
     * holds the expected value.
     */
    private void assertEvent(boolean value) {
        assertEquals(1, events.size());
        assertEquals("UserAuthenticationStatusEvent", events.get(0)[0]);
        assertEquals(value, ((Map<?, ?>) events.get(0)[1]).get("value"));
    }
}
