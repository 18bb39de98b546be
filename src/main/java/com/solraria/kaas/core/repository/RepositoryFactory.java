/*
 * Serves as the process-wide entry point to the repositories and the RestApi. init must run before
 * any getter: it hands a Config to RepositoryHolder, whose inject call fills this enum's
 * package-private fields. Each getter throws IllegalStateException while its field is still null.
 * Config collects the network options and starts from these defaults: no retries, an empty
 * throwable list, a 10 second call timeout, a pinner with no pins and no HTTP logging.
 */
package com.solraria.kaas.core.repository;

import android.content.Context;

import androidx.annotation.IntRange;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.solraria.kaas.core.repository.data.ClientDeviceDataRepository;
import com.solraria.kaas.core.repository.internal.di.RepositoryHolder;
import com.solraria.kaas.core.repository.net.RestApi;

import dagger.internal.Preconditions;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public enum RepositoryFactory
{

    INSTANCE;

    EcuCommandRepository ecuCommandRepository;

    EcuMessageRepository ecuMessageRepository;

    RtcSyncRepository rtcSyncRepository;

    VirtualKeyRepository virtualKeyRepository;

    ClientDeviceDataRepository clientDeviceRepository;

    RestApi restApi;

    /**
     * Set by getAndSet before RepositoryHolder.initialize runs. If initialize throws, the flag
     * stays true and later init calls do nothing.
     */
    AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Each getter below follows the same check, so calling any of them before init fails fast
     * instead of returning null.
     */
    public final ClientDeviceDataRepository getClientDeviceRepository()
    {
        if (clientDeviceRepository == null)
        {
            throw new IllegalStateException("Call RepositoryFactory#init() first");
        }
        return clientDeviceRepository;
    }

    public final EcuCommandRepository getEcuCommandRepository()
    {
        if (ecuCommandRepository == null)
        {
            throw new IllegalStateException("Call RepositoryFactory#init() first");
        }
        return ecuCommandRepository;
    }

    public final EcuMessageRepository getEcuMessageRepository()
    {
        if (ecuMessageRepository == null)
        {
            throw new IllegalStateException("Call RepositoryFactory#init() first");
        }
        return ecuMessageRepository;
    }

    public final RestApi getRestApi()
    {
        if (restApi == null)
        {
            throw new IllegalStateException("Call RepositoryFactory#init() first");
        }
        return restApi;
    }

    public final RtcSyncRepository getRtcSyncRepository()
    {
        if (rtcSyncRepository == null)
        {
            throw new IllegalStateException("Call RepositoryFactory#init() first");
        }
        return rtcSyncRepository;
    }

    public final VirtualKeyRepository getVirtualKeyRepository()
    {
        if (virtualKeyRepository == null)
        {
            throw new IllegalStateException("Call RepositoryFactory#init() first");
        }
        return virtualKeyRepository;
    }

    /**
     * Shortcut that runs init with a Config holding only the defaults.
     */
    public final void init(Context context)
    {
        Config config = new Config(context);
        init(config);
    }

    /**
     * The synchronized block together with the atomic flag lets only one thread build the graph.
     * Any Config passed on a later call is ignored.
     */
    public final void init(Config config)
    {
        synchronized (this)
        {
            // Only the first call builds the dependencies and injects the repositories
            if (!initialized.getAndSet(true))
            {
                RepositoryHolder.initialize(config.context, config.httpLogLevel, config.retryNumber,
                        config.throwableClasses, config.callTimeout, config.certificatePinner);
                RepositoryHolder.getInstance().inject(this);
            }
        }
    }

    @Keep
    public static class Config
    {
        private final Context context;
        private int retryNumber = 0;
        private Throwable[] throwableClasses;
        private long callTimeout = 10000L; // milliseconds
        private CertificatePinner certificatePinner;
        private HttpLogLevel httpLogLevel = HttpLogLevel.NONE;

        public Config(Context context)
        {
            // The context is the only required value; everything else has a default and may be
            // changed through the fluent setters.
            Preconditions.checkNotNull(context, "Application cannot be null");
            this.context = context;

            certificatePinner = new CertificatePinner.Builder().build();
            throwableClasses = new Throwable[0];
        }

        public Config addCertificatePinner(@NonNull CertificatePinner certificatePinner)
        {
            Preconditions.checkNotNull(certificatePinner, "Certificate Pinner cannot be null");
            this.certificatePinner = certificatePinner;
            return this;
        }

        public Config setCallTimeout(int callTimeout, @NonNull TimeUnit timeUnit)
        {
            Preconditions.checkNotNull(timeUnit, "TimeUnit cannot be null");

            // Checks the range in whole seconds after truncation, then stores milliseconds. For
            // example, 30 SECONDS is stored as 30000, 90 SECONDS is rejected, and 60999
            // MILLISECONDS truncates to 60 seconds, so it passes and is stored as 60999.
            if (timeUnit.toSeconds(callTimeout) < 0 || timeUnit.toSeconds(callTimeout) > 60)
            {
                throw new IllegalArgumentException("The timeout value should be between 0 and 60 seconds");
            }

            this.callTimeout = timeUnit.toMillis(callTimeout);

            return this;
        }

        public Config setHttpLoggingLevel(@NonNull HttpLogLevel httpLogLevel)
        {
            Preconditions.checkNotNull(httpLogLevel, "Log level cannot be null");
            this.httpLogLevel = httpLogLevel;
            return this;
        }

        /**
         * The retry count must lie in 0 to 4. It is applied even when no throwables are given, in
         * which case the previously set array, empty by default, is kept.
         */
        public Config setRetryStrategy(@IntRange(from = 0, to = 4) int retryNumber, Throwable... throwableClasses)
        {
            if (retryNumber < 0 || retryNumber > 4)
            {
                throw new IllegalArgumentException("The retry value should be between 0 and 4");
            }

            this.retryNumber = retryNumber;

            // Each element must be non-null. The varargs array itself is stored as passed.
            if (throwableClasses.length != 0)
            {
                for (final Throwable throwableClass : throwableClasses)
                {
                    Preconditions.checkNotNull(throwableClass, "Invalid null throwable");
                }
                this.throwableClasses = throwableClasses;
            }

            return this;
        }
    }

}
