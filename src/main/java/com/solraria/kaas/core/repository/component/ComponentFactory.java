/*
 * Declares the one creation step for a RepositoryComponent. It takes the context, HTTP logging,
 * retry, exception, timeout and certificate settings that the repository graph is built from.
 */
package com.solraria.kaas.core.repository.component;

import android.content.Context;

import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.HttpLogLevel;

/**
 * A factory for the repository components.
 */
public interface ComponentFactory {

    RepositoryComponent create(final Context context, final HttpLogLevel logLevel, final int maxRetries,
                               final Throwable[] exceptions, final long timeout, final CertificatePinner certificate);
}
