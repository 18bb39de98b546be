/*
 * Supplies the module's maximum retry count as a boxed Integer.
 */
package com.solraria.kaas.core.repository.internal.di.module;

public final class MaxRetriesFactory implements dagger.internal.Factory {
    private final RepositoryModule module;

    private MaxRetriesFactory(RepositoryModule module) {
        this.module = module;
    }

    @Override
    public Object get() {
        // A primitive int boxes to a non-null Integer, so no null check is made.
        return this.module.getMaxRetries();
    }

    public static MaxRetriesFactory create(RepositoryModule module) {
        return new MaxRetriesFactory(module);
    }
}
