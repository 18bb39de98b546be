/*
 * Supplies the module's timeout value as a boxed Long.
 */
package com.solraria.kaas.core.repository.internal.di.module;

public final class TimeoutFactory implements dagger.internal.Factory {
    private final RepositoryModule module;

    private TimeoutFactory(RepositoryModule module) {
        this.module = module;
    }

    @Override
    public Object get() {
        // The long autoboxes to a non-null Long, so unlike the object factories no null check is
        // made.
        return this.module.getTimeout();
    }

    public static TimeoutFactory create(RepositoryModule module) {
        return new TimeoutFactory(module);
    }
}
