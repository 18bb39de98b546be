package com.solraria.cosma.core.inject;

import android.app.Application;

import com.solraria.cosma.core.di.SmartAccessComponentImpl;
import com.solraria.cosma.core.session.factory.SessionHolder;
import com.solraria.kaas.core.security.SecurityController;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.function.BiFunction;

/**
 * Test stand-in: the SDK's module with a SecurityController answered by the test, since the real
 * one needs the device key store.
 */
public class TestModule extends ServiceModule {
    private final SecurityController security;

    public TestModule(Application application, SecurityController security) {
        super(application, "http://localhost/", null);
        this.security = security;
    }

    @Override
    SecurityController securityController() {
        return security;
    }

    /** Each call is answered by answers(methodName, args); null where it has no answer. */
    public static SecurityController security(BiFunction<String, Object[], Object> answers) {
        return (SecurityController) Proxy.newProxyInstance(SecurityController.class.getClassLoader(),
                new Class<?>[]{SecurityController.class}, (proxy, method, args) -> answers.apply(method.getName(), args));
    }

    /** SessionHolder builds its next sessions around this module. */
    public static void install(SecurityController security) throws ReflectiveOperationException {
        Class<?> type = Class.forName("com.solraria.cosma.core.session.factory.SessionFactory");
        Field factory = SessionHolder.class.getDeclaredField("factory");
        factory.setAccessible(true);
        factory.set(null, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) ->
                SmartAccessComponentImpl.builder().module(new TestModule((Application) args[0], security)).build()));
    }
}
