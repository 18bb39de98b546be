/*
 * Contract for filling a SecurityControllerImpl's dependencies; SecureComponent implements it
 * here.
 */
package com.solraria.kaas.core.security.keys.di.component;

import com.solraria.kaas.core.security.controller.SecurityControllerImpl;

public interface Injector {
    void inject(SecurityControllerImpl securityControllerImpl);
}
