/*
 * Builds a RepositoryComponent by wrapping the given settings in a new RepositoryModule and
 * handing that module to the generated component builder.
 */
package com.solraria.kaas.core.repository.component;

import android.content.Context;

import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.HttpLogLevel;
import com.solraria.kaas.core.repository.internal.di.module.RepositoryModule;

/**
 * Implementation of the {@link ComponentFactory} interface.
 */
public final class DaggerComponentFactory implements ComponentFactory {

    @Override
    public RepositoryComponent create(final Context context, final HttpLogLevel logLevel, final int maxRetries,
                                      final Throwable[] exceptions, final long timeout, final CertificatePinner certificate) {
        // Every call creates a fresh module and component, so two create calls share no cached
        // repositories, database or REST client.
        return new DaggerRepositoryComponent.Builder()
                .setRepositoryModule(new RepositoryModule(context, logLevel, maxRetries, exceptions, timeout, certificate))
                .build();
    }
}
