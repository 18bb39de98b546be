/*
 * Supplies the HTTP log level stored in a RepositoryModule, rejecting null.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import com.solraria.kaas.core.repository.HttpLogLevel;

public final class HttpLogLevelFactory implements dagger.internal.Factory {
    private final RepositoryModule module;

    private HttpLogLevelFactory(RepositoryModule module) {
        this.module = module;
    }

    @Override
    public Object get() {
        HttpLogLevel logLevel = this.module.getLogLevel();
        // The module keeps whatever level its constructor received, so a null there surfaces as a
        // NullPointerException on the first lookup.
        dagger.internal.Preconditions.checkNotNull(logLevel, "Cannot return null from a non-@Nullable @Provides method");
        return logLevel;
    }

    public static HttpLogLevelFactory create(RepositoryModule module) {
        return new HttpLogLevelFactory(module);
    }
}
