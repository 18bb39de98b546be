package com.elsaria.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.elsaria.CosmaHondaManager;
import com.elsaria.UserAuthenticationActivity;
import com.facebook.react.bridge.ReactApplicationContext;

import io.reactivex.subscribers.TestSubscriber;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        CosmaHondaManager.getInstance(app).setAuthController(controller);
        results = controller.requestUserAuthentication().test();
    }

    @Test
    public void dismissingTheNotificationRefusesAuthentication() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());

        shown.get(0).deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        results.assertValues(false);
        assertEvent(false);
    }

    @Test
    public void confirmedCredentialsAcceptAuthentication() throws Exception {
        // Not created: AppCompat's theme is not in this build, and onActivityResult needs none.
        UserAuthenticationActivity activity = Robolectric.buildActivity(UserAuthenticationActivity.class).get();
        Method onActivityResult = UserAuthenticationActivity.class.getDeclaredMethod(
                "onActivityResult", int.class, int.class, Intent.class);
        onActivityResult.setAccessible(true);
        onActivityResult.invoke(activity, 3, Activity.RESULT_OK, null);
        results.assertValues(true);
        assertEvent(true);
    }

    private void assertEvent(boolean value) {
        assertEquals(1, events.size());
        assertEquals("UserAuthenticationStatusEvent", events.get(0)[0]);
        assertEquals(value, ((Map<?, ?>) events.get(0)[1]).get("value"));
    }
}
