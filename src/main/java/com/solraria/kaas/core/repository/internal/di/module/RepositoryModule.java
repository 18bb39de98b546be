package com.solraria.kaas.core.repository.internal.di.module;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.HttpLogLevel;
import com.solraria.kaas.core.repository.RepositoryDatabaseInstance;
import com.solraria.kaas.core.repository.RtcSyncRepository;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;
import com.solraria.kaas.core.repository.data.EcuCommandDataRepository;
import com.solraria.kaas.core.repository.data.EcuMessageDataRepository;
import com.solraria.kaas.core.repository.data.RtcSyncDataRepository;
import com.solraria.kaas.core.repository.data.VirtualKeyDataRepository;
import com.solraria.kaas.core.repository.local.ClientDeviceLocalSource;
import com.solraria.kaas.core.repository.local.ClientDeviceLocalSourceImpl;
import com.solraria.kaas.core.repository.local.EcuCommandLocalSource;
import com.solraria.kaas.core.repository.local.EcuCommandLocalSourceImpl;
import com.solraria.kaas.core.repository.local.VirtualKeyLocalSource;
import com.solraria.kaas.core.repository.local.VirtualKeyLocalSourceImpl;
import com.solraria.kaas.core.repository.net.KaasRestClient;
import com.solraria.kaas.core.repository.net.RestApi;

import java.util.Arrays;
import java.util.List;

/**
 * Provides the repository dependencies and configuration values.
 */
public class RepositoryModule {

    private final List<Throwable> throwables;
    private final Context context;
    private final int maxRetries;
    private final HttpLogLevel logLevel;
    private final long timeout;
    private final CertificatePinner certificatePinner;

    /**
     * Holds the values passed to RepositoryHolder.initialize; all fields are final, so they stay
     * fixed for the life of this module.
     */
    public RepositoryModule(Context context, HttpLogLevel logLevel, int maxRetries, Throwable[] throwables, long timeout, CertificatePinner certificatePinner) {
        this.context = context;
        this.maxRetries = maxRetries;
        this.timeout = timeout;
        this.logLevel = logLevel;
        this.certificatePinner = certificatePinner;
        // Arrays.asList wraps the caller's array without copying: later writes to that array show
        // in the list, add or remove throw UnsupportedOperationException, and a null array throws
        // NullPointerException here.
        this.throwables = Arrays.asList(throwables);
    }

    CertificatePinner getCertificatePinner() {
        return certificatePinner;
    }

    /**
     * EcuCommand repository provider method.
     * @param dataClient data source for EcuCommand
     * @return Returns Repository EcuCommand object
     */
    protected EcuCommandRepository provideEcuCommandRepository(EcuCommandDataRepository dataClient) {
        // The data class is returned unchanged under its interface type; the factories in this
        // package depend on that when they return the object they passed in.
        return dataClient;
    }

    /**
     * EcuMessage repository provider method.
     * @param dataClient data source for EcuMessage
     * @return Returns Repository EcuMessage object
     */
    protected EcuMessageRepository provideEcuMessageRepository(EcuMessageDataRepository dataClient) {
        return dataClient;
    }

    /**
     * RtcSync repository provider method.
     * @param dataClient data source for RtcSync
     * @return returns RtcSync repository object
     */
    protected RtcSyncRepository provideRtcSyncRepository(RtcSyncDataRepository dataClient) { return dataClient; }

    /**
     * VirtualKey repository provider method.
     * @param dataClient data source for VirtualKey
     * @return Returns a VirtualKey repository object.
     */
    VirtualKeyRepository provideVirtualKeyRepository(VirtualKeyDataRepository dataClient) {
        return dataClient;
    }

    /**
     * Bind local client device store.
     * @param clientDeviceStore client device store
     * @return Returns the actual local client device store.
     */
    protected ClientDeviceLocalSource bindLocalStore(ClientDeviceLocalSourceImpl clientDeviceStore) {
        return clientDeviceStore;
    }

    /**
     * Bind the virtual key local store.
     * @param virtualKeyStore virtual key store
     * @return Returns the actual virtual key store.
     */
    VirtualKeyLocalSource bindStore(VirtualKeyLocalSourceImpl virtualKeyStore) {
        return virtualKeyStore;
    }

    /**
     * Bind the connection local store.
     * @param connectionStore connection store
     * @return Returns the actual connection store.
     */
    EcuCommandLocalSource bindConnectionStore(EcuCommandLocalSourceImpl connectionStore) {
        return connectionStore;
    }

    /**
     * RestApi client provider method.
     * @param restClient rest client
     * @return Returns the rest client as RestApi
     */
    RestApi provideRestApi(KaasRestClient restClient) {
        return restClient;
    }

    /**
     * Provider method for the throwables passed to the module.
     * @return returns the throwables as a list
     */
    List<Throwable> getThrowables() {
        // Always the same list instance, not a copy.
        return throwables;
    }

    /**
     * Provider method for RepositoryDatabase.
     * This builds the database instance and registers it with RepositoryDatabaseInstance.
     * @return returns RepositoryDatabase database instance
     */
    RepositoryDatabase provideDatabase() {
        // Every call builds a new instance on the same database name "kaas-repository", so all of
        // them open the same file.
        RoomDatabase.Builder<RepositoryDatabase> builder = Room.databaseBuilder(context, RepositoryDatabase.class, "kaas-repository");
        // Only the 7 to 8 and 8 to 9 steps are registered; raising the schema version needs its
        // migration added here too.
        builder.addMigrations(RepositoryDatabase.MIGRATION_7_8, RepositoryDatabase.MIGRATION_8_9);
        builder.fallbackToDestructiveMigration();
        RepositoryDatabase db = builder.build();
        // Registration has to come after build because it takes the finished instance; every call
        // registers again.
        RepositoryDatabaseInstance.INSTANCE.init(db);
        return db;
    }

    /**
     * Max retries provider method.
     * @return returns the max retries value of the repository module.
     */
    int getMaxRetries() {
        return maxRetries;
    }

    /**
     * HttpLogLevel provider method.
     * @return returns HttpLogLevel object from the repository module.
     */
    HttpLogLevel getLogLevel() { return logLevel; }

    /**
     * Timeout provider method.
     * @return returns the timeout value of the repository module.
     */
    long getTimeout() {
        // The value is stored as given, so zero or a negative number reaches TimeoutFactory
        // unchanged.
        return timeout;
    }
}
