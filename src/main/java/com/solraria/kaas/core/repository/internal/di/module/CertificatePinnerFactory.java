/*
 * Supplies the certificate pinner held by a RepositoryModule to the dependency graph, refusing to
 * hand out null.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import com.solraria.kaas.core.repository.CertificatePinner;

public final class CertificatePinnerFactory implements dagger.internal.Factory {
    private final RepositoryModule module;

    private CertificatePinnerFactory(RepositoryModule module) {
        this.module = module;
    }

    @Override
    public Object get() {
        CertificatePinner certificatePinner = this.module.getCertificatePinner();
        // Throws NullPointerException with this message if the module was built with a null
        // pinner, so the gap shows up here rather than later.
        dagger.internal.Preconditions.checkNotNull(certificatePinner, "Cannot return null from a non-@Nullable @Provides method");
        return certificatePinner;
    }

    public static CertificatePinnerFactory create(RepositoryModule module) {
        return new CertificatePinnerFactory(module);
    }
}
