package com.solraria.cosma.core.session.factory;

import android.app.Application;

import com.solraria.cosma.core.di.SmartAccessComponent;
import com.solraria.cosma.core.external.UserAuthenticationController;

/**
 * Builds a new smart-access component from the application, API base url and authentication
 * delegate. The caller keeps the result.
 */
interface SessionFactory {

    /**
     * Create smart-access component
     *
     * @param app                          Application Instance
     * @param baseUrl                      Base url
     * @param userAuthenticationController Functional delegate
     * @return Smart access component
     */
    SmartAccessComponent create(Application app,
            String baseUrl,
            UserAuthenticationController userAuthenticationController);
}
