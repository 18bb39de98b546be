/*
 * Keeps one process-wide repository component: initialize builds it from the given context and
 * settings through DaggerComponentFactory, and getInstance hands back whatever the last initialize
 * call stored.
 */
package com.solraria.kaas.core.repository.internal.di;

import android.content.Context;

import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.HttpLogLevel;
import com.solraria.kaas.core.repository.component.DaggerComponentFactory;
import com.solraria.kaas.core.repository.component.RepositoryComponent;

public final class RepositoryHolder {
    /**
     * Null until initialize runs; a later initialize replaces it, and callers holding the earlier
     * component keep using that one.
     */
    private static RepositoryComponent instance;

    static {
        new DaggerComponentFactory();
    }

    public static RepositoryComponent getInstance() {
        return instance;
    }

    public static void initialize(Context context, HttpLogLevel logLevel, int maxRetries, Throwable[] throwables, long timeout, CertificatePinner certificatePinner) {
        instance = new DaggerComponentFactory().create(context, logLevel, maxRetries, throwables, timeout, certificatePinner);
    }
}
