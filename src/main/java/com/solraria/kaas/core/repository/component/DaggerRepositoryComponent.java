/*
 * Wires the repository object graph. initialize turns the RepositoryModule settings into a chain
 * of providers that runs from mappers and the HTTP client, through the REST API, the database and
 * the local and remote data sources, up to the data repositories and the five repositories handed
 * out. Nearly every provider is wrapped in DoubleCheck, so each object is built lazily on its
 * first get() and then reused, which makes one RestApi and one RepositoryDatabase shared by every
 * branch. No DoubleCheck-wrapped object is built until inject pulls the top-level providers and
 * passes their instances to the RepositoryFactory through RepositoryInjector. Instances come only
 * from the nested Builder, which requires a module.
 */
package com.solraria.kaas.core.repository.component;

import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.HttpLogLevel;
import com.solraria.kaas.core.repository.RepositoryFactory;
import com.solraria.kaas.core.repository.RepositoryInjector;
import com.solraria.kaas.core.repository.RtcSyncRepository;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.internal.di.module.CertificatePinnerFactory;
import com.solraria.kaas.core.repository.internal.di.module.EcuCommandRepositoryFactory;
import com.solraria.kaas.core.repository.internal.di.module.EcuMessageRepositoryFactory;
import com.solraria.kaas.core.repository.internal.di.module.HttpLogLevelFactory;
import com.solraria.kaas.core.repository.internal.di.module.ConnectionStoreBindingFactory;
import com.solraria.kaas.core.repository.internal.di.module.LocalStoreBindingFactory;
import com.solraria.kaas.core.repository.internal.di.module.MaxRetriesFactory;
import com.solraria.kaas.core.repository.internal.di.module.RepositoryDatabaseFactory;
import com.solraria.kaas.core.repository.internal.di.module.RepositoryModule;
import com.solraria.kaas.core.repository.internal.di.module.RestApiFactory;
import com.solraria.kaas.core.repository.internal.di.module.RtcSyncRepositoryFactory;
import com.solraria.kaas.core.repository.internal.di.module.StoreBindingFactory;
import com.solraria.kaas.core.repository.internal.di.module.ThrowableListFactory;
import com.solraria.kaas.core.repository.internal.di.module.TimeoutFactory;
import com.solraria.kaas.core.repository.internal.di.module.VirtualKeyRepositoryFactory;
import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;
import com.solraria.kaas.core.repository.data.ClientDeviceDataRepository;
import com.solraria.kaas.core.repository.data.ClientDeviceDataRepositoryFactory;
import com.solraria.kaas.core.repository.data.EcuCommandDataRepository;
import com.solraria.kaas.core.repository.data.EcuCommandDataRepositoryFactory;
import com.solraria.kaas.core.repository.data.EcuMessageDataRepository;
import com.solraria.kaas.core.repository.data.EcuMessageDataRepositoryFactory;
import com.solraria.kaas.core.repository.data.RtcSyncDataRepository;
import com.solraria.kaas.core.repository.data.RtcSyncDataRepositoryFactory;
import com.solraria.kaas.core.repository.data.VirtualKeyDataRepository;
import com.solraria.kaas.core.repository.data.VirtualKeyDataRepositoryFactory;
import com.solraria.kaas.core.repository.data.datasource.EcuCommandDataSources;
import com.solraria.kaas.core.repository.data.datasource.EcuCommandDataSourcesFactory;
import com.solraria.kaas.core.repository.data.datasource.EcuMessageDataSources;
import com.solraria.kaas.core.repository.data.datasource.EcuMessageDataSourcesFactory;
import com.solraria.kaas.core.repository.data.datasource.RtcSyncDataSources;
import com.solraria.kaas.core.repository.data.datasource.RtcSyncDataSourcesFactory;
import com.solraria.kaas.core.repository.data.datasource.SessionDataSources;
import com.solraria.kaas.core.repository.data.datasource.SessionDataSourcesFactory;
import com.solraria.kaas.core.repository.data.datasource.VirtualKeyDataSources;
import com.solraria.kaas.core.repository.data.datasource.VirtualKeyDataSourcesFactory;
import com.solraria.kaas.core.repository.entity.mapper.EcuMessageEntityDataMapper;
import com.solraria.kaas.core.repository.entity.mapper.JsonConverterFactory;
import com.solraria.kaas.core.repository.entity.mapper.VirtualKeyEntityDataMapper;
import com.solraria.kaas.core.repository.entity.mapper.VirtualKeyEntityFactory;
import com.solraria.kaas.core.repository.entity.mapper.VirtualKeyEntityMapper;
import com.solraria.kaas.core.repository.local.ClientDeviceLocalSource;
import com.solraria.kaas.core.repository.local.ClientDeviceLocalSourceFactory;
import com.solraria.kaas.core.repository.local.ClientDeviceLocalSourceImpl;
import com.solraria.kaas.core.repository.local.EcuCommandLocalSource;
import com.solraria.kaas.core.repository.local.EcuCommandLocalSourceFactory;
import com.solraria.kaas.core.repository.local.EcuCommandLocalSourceImpl;
import com.solraria.kaas.core.repository.local.VirtualKeyLocalSource;
import com.solraria.kaas.core.repository.local.VirtualKeyLocalSourceFactory;
import com.solraria.kaas.core.repository.local.VirtualKeyLocalSourceImpl;
import com.solraria.kaas.core.repository.mapper.EcuCommandPrivateDataMapper;
import com.solraria.kaas.core.repository.mapper.EcuCommandPrivateDataMapperFactory;
import com.solraria.kaas.core.repository.net.KaasRestClient;
import com.solraria.kaas.core.repository.net.NetworkClientFactory;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.repository.net.mapper.EcuMessageMapper;
import com.solraria.kaas.core.repository.net.mapper.EcuMessageMapperFactory;
import com.solraria.kaas.core.repository.net.mapper.RtcSyncConverter;
import com.solraria.kaas.core.repository.net.mapper.RtcSyncConverterFactory;
import com.solraria.kaas.core.repository.net.mapper.VirtualKeyMapper;
import com.solraria.kaas.core.repository.net.mapper.VirtualKeyMapperFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.util.List;

import javax.inject.Provider;

public final class DaggerRepositoryComponent implements RepositoryComponent {
  /**
   * Every provider field is assigned once, in initialize, and is read only by later initialize
   * steps and by injectRepositoryFactory. This one supplies the VirtualKeyMapper that feeds the
   * network client factory.
   */
  private Provider<VirtualKeyMapper> loggingInterceptorProvider;

  /**
   * Supplies the EcuMessageMapper. It is passed to both the RtcSyncConverter factory and the
   * network client factory, and DoubleCheck gives both of them the same instance.
   */
  private Provider<EcuMessageMapper> authInterceptorProvider;

  /**
   * Supplies the EcuMessageEntityDataMapper from JsonConverterFactory. The RtcSyncConverter
   * factory and the ECU message data repository share this mapper.
   */
  private Provider<EcuMessageEntityDataMapper> gsonProvider;

  /**
   * Supplies the RtcSyncConverter, which is built from the two providers above.
   */
  private Provider<RtcSyncConverter> okHttpClientProvider;

  /**
   * This provider and the next four read settings through the RepositoryModule and are not wrapped
   * in DoubleCheck. Every get() therefore goes back to the underlying factory instead of returning
   * a cached value.
   */
  private Provider<Long> timeoutProvider;

  private Provider<Integer> retryCountProvider;

  private Provider<List<Throwable>> exceptionsProvider;

  private Provider<HttpLogLevel> logLevelProvider;

  private Provider<CertificatePinner> certificatePinnerProvider;

  /**
   * Supplies the KaasRestClient built from the three mapper providers and the five module
   * settings. It is cached after its first build.
   */
  private Provider<KaasRestClient> httpClientProvider;

  /**
   * Supplies the single RestApi. The session, ECU command, ECU message, RTC sync and virtual key
   * data sources share it, and it is also injected directly into the RepositoryFactory.
   */
  private Provider<RestApi> restApiProvider;

  private Provider<SessionDataSources> networkDataSourceProvider;

  private Provider<ClientDeviceDataRepository> clientDeviceRepositoryProvider;

  /**
   * Supplies the one RepositoryDatabase. The client device, ECU command and virtual key local
   * source implementations all obtain their DAOs from it.
   */
  private Provider<RepositoryDatabase> databaseProvider;

  /**
   * Holds the concrete ClientDeviceLocalSourceImpl. clientDeviceLocalSourceProvider derives the
   * interface-typed ClientDeviceLocalSource from it through LocalStoreBindingFactory and the
   * module.
   */
  private Provider<ClientDeviceLocalSourceImpl> clientDeviceDaoProvider;

  private Provider<ClientDeviceLocalSource> clientDeviceLocalSourceProvider;

  private Provider<EcuCommandPrivateDataMapper> privateDataMapperProvider;

  private Provider<EcuCommandDataSources> ecuCommandDataSourceProvider;

  private Provider<EcuCommandDataRepository> ecuCommandDataRepositoryProvider;

  private Provider<EcuCommandRepository> ecuCommandRepositoryProvider;

  /**
   * Holds the concrete implementation. The interface-typed provider below is derived from it
   * through ConnectionStoreBindingFactory and the module, and only that provider is consumed
   * further on.
   */
  private Provider<EcuCommandLocalSourceImpl> ecuCommandLocalSourceImplProvider;

  private Provider<EcuCommandLocalSource> ecuCommandLocalSourceProvider;

  private Provider<EcuMessageDataSources> ecuMessageDataSourceProvider;

  private Provider<EcuMessageDataRepository> ecuMessageDataRepositoryProvider;

  private Provider<EcuMessageRepository> ecuMessageRepositoryProvider;

  private Provider<RtcSyncDataSources> rtcSyncDataSourceProvider;

  private Provider<RtcSyncDataRepository> rtcSyncDataRepositoryProvider;

  private Provider<RtcSyncRepository> rtcSyncRepositoryProvider;

  /**
   * Holds the concrete implementation, following the same pattern as above through
   * StoreBindingFactory. Other steps depend only on virtualKeyLocalSourceProvider.
   */
  private Provider<VirtualKeyLocalSourceImpl> virtualKeyLocalSourceImplProvider;

  private Provider<VirtualKeyLocalSource> virtualKeyLocalSourceProvider;

  private Provider<VirtualKeyDataSources> virtualKeyDataSourceProvider;

  private Provider<VirtualKeyEntityDataMapper> virtualKeyMapperProvider;

  private Provider<VirtualKeyEntityMapper> virtualKeyEntityMapperProvider;

  private Provider<VirtualKeyDataRepository> virtualKeyDataRepositoryProvider;

  private Provider<VirtualKeyRepository> virtualKeyRepositoryProvider;

  /**
   * Private, so instances come only from Builder.build, which has already checked that the module
   * is present.
   */
  private DaggerRepositoryComponent(RepositoryModule repositoryModuleParam) {
    initialize(repositoryModuleParam);
  }

  /**
   * Assigns providers in dependency order. A factory's create receives the provider fields as they
   * are at that moment, so moving a step above one it depends on would pass it a null provider.
   */
  private void initialize(final RepositoryModule repositoryModuleParam) {
    // DoubleCheck.provider caches the first value produced by the wrapped factory and returns it
    // on every later get(), so each wrapped object is built at most once per component.
    this.loggingInterceptorProvider =
        DoubleCheck.provider(VirtualKeyMapperFactory.create());
    this.authInterceptorProvider =
        DoubleCheck.provider(EcuMessageMapperFactory.create());
    this.gsonProvider = DoubleCheck.provider(JsonConverterFactory.getInstance());
    this.okHttpClientProvider =
        DoubleCheck.provider(
            RtcSyncConverterFactory.create(authInterceptorProvider, gsonProvider));
    this.timeoutProvider = TimeoutFactory.create(repositoryModuleParam);
    this.retryCountProvider = MaxRetriesFactory.create(repositoryModuleParam);
    this.exceptionsProvider = ThrowableListFactory.create(repositoryModuleParam);
    this.logLevelProvider = HttpLogLevelFactory.create(repositoryModuleParam);
    this.certificatePinnerProvider = CertificatePinnerFactory.create(repositoryModuleParam);
    // The network client depends on eight providers. All of them must already be assigned, which
    // is why this step comes after the five module settings.
    this.httpClientProvider =
        DoubleCheck.provider(
            NetworkClientFactory.create(
                loggingInterceptorProvider,
                authInterceptorProvider,
                okHttpClientProvider,
                timeoutProvider,
                retryCountProvider,
                exceptionsProvider,
                logLevelProvider,
                certificatePinnerProvider));
    // RestApiFactory receives the module as well as the cached client provider.
    this.restApiProvider =
        DoubleCheck.provider(RestApiFactory.create(repositoryModuleParam, httpClientProvider));
    // Start of the client device branch: session data sources over the REST API, then the
    // ClientDeviceDataRepository that is injected into the factory.
    this.networkDataSourceProvider =
        DoubleCheck.provider(SessionDataSourcesFactory.create(restApiProvider));
    this.clientDeviceRepositoryProvider =
        DoubleCheck.provider(ClientDeviceDataRepositoryFactory.create(networkDataSourceProvider));
    // The database is built from the module on the first get() of any provider chain that reaches
    // it.
    this.databaseProvider =
        DoubleCheck.provider(RepositoryDatabaseFactory.create(repositoryModuleParam));
    this.clientDeviceDaoProvider =
        DoubleCheck.provider(ClientDeviceLocalSourceFactory.create(databaseProvider));
    this.clientDeviceLocalSourceProvider =
        DoubleCheck.provider(
            LocalStoreBindingFactory.create(repositoryModuleParam, clientDeviceDaoProvider));
    // ECU command branch. The data source combines the REST API, the client device local source
    // and a private data mapper, and EcuCommandRepositoryFactory receives the module along with
    // the data repository.
    this.privateDataMapperProvider =
        DoubleCheck.provider(EcuCommandPrivateDataMapperFactory.create());
    this.ecuCommandDataSourceProvider =
        DoubleCheck.provider(
            EcuCommandDataSourcesFactory.create(
                restApiProvider,
                clientDeviceLocalSourceProvider,
                privateDataMapperProvider));
    this.ecuCommandDataRepositoryProvider =
        DoubleCheck.provider(EcuCommandDataRepositoryFactory.create(ecuCommandDataSourceProvider));
    this.ecuCommandRepositoryProvider =
        DoubleCheck.provider(
            EcuCommandRepositoryFactory.create(repositoryModuleParam, ecuCommandDataRepositoryProvider));
    // ECU message branch. This is a second local source over the same cached database, and it is
    // combined with the REST API into the ECU message data sources.
    this.ecuCommandLocalSourceImplProvider =
        DoubleCheck.provider(EcuCommandLocalSourceFactory.create(databaseProvider));
    this.ecuCommandLocalSourceProvider =
        DoubleCheck.provider(
            ConnectionStoreBindingFactory.create(
                repositoryModuleParam, ecuCommandLocalSourceImplProvider));
    this.ecuMessageDataSourceProvider =
        DoubleCheck.provider(
            EcuMessageDataSourcesFactory.create(ecuCommandLocalSourceProvider, restApiProvider));
    // The data repository reuses gsonProvider, so it shares its EcuMessageEntityDataMapper
    // instance with the RtcSyncConverter.
    this.ecuMessageDataRepositoryProvider =
        DoubleCheck.provider(
            EcuMessageDataRepositoryFactory.create(ecuMessageDataSourceProvider, gsonProvider));
    this.ecuMessageRepositoryProvider =
        DoubleCheck.provider(
            EcuMessageRepositoryFactory.create(
                repositoryModuleParam, ecuMessageDataRepositoryProvider));
    // The RTC sync branch needs only the REST API and has no local storage.
    this.rtcSyncDataSourceProvider =
        DoubleCheck.provider(RtcSyncDataSourcesFactory.create(restApiProvider));
    this.rtcSyncDataRepositoryProvider =
        DoubleCheck.provider(RtcSyncDataRepositoryFactory.create(rtcSyncDataSourceProvider));
    this.rtcSyncRepositoryProvider =
        DoubleCheck.provider(
            RtcSyncRepositoryFactory.create(repositoryModuleParam, rtcSyncDataRepositoryProvider));
    // Virtual key branch: a local source over the shared database plus the REST API, then two
    // entity mappers before the data repository.
    this.virtualKeyLocalSourceImplProvider =
        DoubleCheck.provider(VirtualKeyLocalSourceFactory.create(databaseProvider));
    this.virtualKeyLocalSourceProvider =
        DoubleCheck.provider(
            StoreBindingFactory.create(repositoryModuleParam, virtualKeyLocalSourceImplProvider));
    this.virtualKeyDataSourceProvider =
        DoubleCheck.provider(
            VirtualKeyDataSourcesFactory.create(virtualKeyLocalSourceProvider, restApiProvider));
    // Fully qualified because the imported net.mapper class has the same simple name,
    // VirtualKeyMapperFactory.
    this.virtualKeyMapperProvider =
        DoubleCheck.provider(
            com.solraria.kaas.core.repository.entity.mapper.VirtualKeyMapperFactory.getInstance());
    this.virtualKeyEntityMapperProvider =
        DoubleCheck.provider(VirtualKeyEntityFactory.getInstance());
    this.virtualKeyDataRepositoryProvider =
        DoubleCheck.provider(
            VirtualKeyDataRepositoryFactory.create(
                virtualKeyDataSourceProvider,
                virtualKeyMapperProvider,
                virtualKeyEntityMapperProvider));
    this.virtualKeyRepositoryProvider =
        DoubleCheck.provider(
            VirtualKeyRepositoryFactory.create(repositoryModuleParam, virtualKeyDataRepositoryProvider));
  }

  /**
   * Each call injects the same cached instances. Two RepositoryFactory objects injected by one
   * component therefore share repositories, REST API and database.
   */
  @Override
  public void inject(RepositoryFactory repositoryFactory) {
    injectRepositoryFactory(repositoryFactory);
  }

  /**
   * The first get() here triggers construction of the whole chain behind each provider. The
   * instance given is returned unchanged, and inject discards it.
   */
  private RepositoryFactory injectRepositoryFactory(RepositoryFactory instance) {
    RepositoryInjector.injectClientDeviceRepository(instance, clientDeviceRepositoryProvider.get());
    RepositoryInjector.injectEcuCommandRepository(instance, ecuCommandRepositoryProvider.get());
    RepositoryInjector.injectEcuMessageRepository(instance, ecuMessageRepositoryProvider.get());
    RepositoryInjector.injectRtcSyncRepository(instance, rtcSyncRepositoryProvider.get());
    RepositoryInjector.injectVirtualKeyRepository(instance, virtualKeyRepositoryProvider.get());
    // RestApi is handed over too. It is the same instance already held by every remote data source
    // built by the calls above.
    RepositoryInjector.injectRestApi(instance, restApiProvider.get());
    return instance;
  }

  /**
   * Collects the single required RepositoryModule. The package-private constructor limits creation
   * to this package, as used by DaggerComponentFactory.
   */
  public static final class Builder {
    private RepositoryModule repositoryModule;

    Builder() {}

    public Builder setRepositoryModule(RepositoryModule repositoryModule) {
      // checkNotNull throws NullPointerException at once on a null module instead of deferring the
      // error to build.
      this.repositoryModule = Preconditions.checkNotNull(repositoryModule);
      return this;
    }

    public RepositoryComponent build() {
      // Throws IllegalStateException when setRepositoryModule was never called, so no component
      // starts without a module.
      Preconditions.checkBuilderRequirement(repositoryModule, RepositoryModule.class);
      return new DaggerRepositoryComponent(repositoryModule);
    }
  }
}
