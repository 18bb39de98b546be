/*
 * Supplies the module's list of throwables, with a null check.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import java.util.List;

public final class ThrowableListFactory implements dagger.internal.Factory {
    private final RepositoryModule module;

    private ThrowableListFactory(RepositoryModule module) {
            this.module = module;
        }

    @Override
    public Object get() {
        // The module wraps the constructor array with Arrays.asList, giving a fixed-size list
        // backed by that array; add and remove throw UnsupportedOperationException.
        List<Throwable> throwables = this.module.getThrowables();
        dagger.internal.Preconditions.checkNotNull(throwables, "Cannot return null from a non-@Nullable @Provides method");
        return throwables;
    }

    public static ThrowableListFactory create(RepositoryModule module) {
            return new ThrowableListFactory(module);
        }
}
