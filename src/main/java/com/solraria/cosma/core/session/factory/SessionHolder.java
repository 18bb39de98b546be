/*
 * Static holder for the current SmartAccessComponent: init replaces it with one built by a session
 * factory, getSession returns it, and clear drops it, after which getSession returns null until
 * init runs again.
 */
package com.solraria.cosma.core.session.factory;

import android.app.Application;

import com.solraria.cosma.communication.CommunicationDefaults;
import com.solraria.cosma.core.di.SmartAccessComponent;
import com.solraria.cosma.core.external.UserAuthenticationController;

public final class SessionHolder {

    private static SessionFactory factory = new SessionFactoryImpl();
    private static SmartAccessComponent session;

    public static SmartAccessComponent getSession() {
        return session;
    }

    /**
     * Initiate smart-access session
     *
     * @param app                          Application instance
     * @param baseUrl                      API base url
     * @param userAuthenticationController Functional delegate
     */
    public static void init(Application app,
            String baseUrl,
            UserAuthenticationController userAuthenticationController) {
        // With the stored factory present and the defaults flag on, that factory builds the
        // component; otherwise a fresh SessionFactoryImpl does.
        session =
                (factory != null) && CommunicationDefaults.ENABLED ? factory.create(app, baseUrl, userAuthenticationController)
                        : new SessionFactoryImpl().create(app, baseUrl, userAuthenticationController);
    }

    /**
     * Clear smart-access session
     */
    public static void clear() {
        session = null;
    }
}
