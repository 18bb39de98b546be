/*
 * Builds a new SmartAccessComponent on each call by wrapping the application, base URL and
 * authentication controller in a ServiceModule and passing that to the component builder.
 */
package com.solraria.cosma.core.session.factory;

import android.app.Application;

import com.solraria.cosma.core.di.SmartAccessComponent;
import com.solraria.cosma.core.di.SmartAccessComponentImpl;
import com.solraria.cosma.core.external.UserAuthenticationController;
import com.solraria.cosma.core.inject.ServiceModule;

final class SessionFactoryImpl implements SessionFactory{

    @Override
    public final SmartAccessComponent create(final Application app,
            final String baseUrl, final UserAuthenticationController userAuthenticationController) {
        return SmartAccessComponentImpl.builder()
                .module(new ServiceModule(app, baseUrl, userAuthenticationController))
                .build();
    }
}
