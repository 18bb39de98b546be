/*
 * Builds one object graph from a ServiceModule and hands its parts to SmartAccess and to the
 * workers, receiver and authenticator that ask for injection. The constructor wires every provider
 * once, in dependency order; providers wrapped in DoubleCheck create their object on the first get
 * and return that same object for the rest of the component's life, while the others call through
 * on every get. attach and the inject methods only read providers, so objects such as the RestApi,
 * the repositories and the RtcController are shared between SmartAccess and the workers of the
 * same component.
 */
package com.solraria.cosma.core.di;

import android.content.Context;

import androidx.work.WorkManager;

import com.solraria.cosma.communication.CommunicationController;
import com.solraria.cosma.core.SmartAccess;
import com.solraria.cosma.core.SmartAccessInjector;
import com.solraria.cosma.core.clientdevice.UpdateClientDeviceCommand;
import com.solraria.cosma.core.connectable.ConnectableHandlerFactory;
import com.solraria.cosma.core.error.ErrorHandler;
import com.solraria.cosma.core.error.ErrorHandlerFactory;
import com.solraria.cosma.core.executor.Clearable;
import com.solraria.cosma.core.external.UserAuthenticationController;
import com.solraria.cosma.core.executor.EmptyClearableProvider;
import com.solraria.cosma.core.executor.SmartAccessExecutorProvider;
import com.solraria.cosma.core.executor.TaskExecutor;
import com.solraria.cosma.core.inject.*;
import com.solraria.cosma.core.internal.authentication.AuthenticationCoordinatorFactory;
import com.solraria.cosma.core.internal.authentication.AuthenticationManagerFactory;
import com.solraria.cosma.core.internal.authentication.AuthenticationMembersInjector;
import com.solraria.cosma.core.internal.authentication.EcuCommandUploadWorker;
import com.solraria.cosma.core.internal.authentication.EcuCommandUploadWorkerInjector;
import com.solraria.cosma.core.internal.authentication.EcuMessageForwarder;
import com.solraria.cosma.core.internal.authentication.EcuTlsAuthenticator;
import com.solraria.cosma.core.internal.authentication.SyncWorkerFactory;
import com.solraria.cosma.core.internal.authentication.TlsAuthenticator;
import com.solraria.cosma.core.internal.authentication.TlsSlotParcelable;
import com.solraria.cosma.core.internal.authentication.VirtualKeySelectorFactory;
import com.solraria.cosma.core.internal.authentication.VirtualKeySynchronizer;
import com.solraria.cosma.core.internal.authentication.desfire.DesfireAuthenticator;
import com.solraria.cosma.core.internal.authentication.desfire.VirtualKeyCache;
import com.solraria.cosma.core.internal.authentication.desfire.VirtualKeyCacheFactory;
import com.solraria.cosma.core.internal.mapper.EcuCommandAcknowledgeDataMapperFactory;
import com.solraria.cosma.core.internal.mapper.VirtualKeyMapperFactory;
import com.solraria.cosma.core.internal.rtc.RtcController;
import com.solraria.cosma.core.internal.rtc.RtcControllerFactory;
import com.solraria.cosma.core.internal.rtc.RtcSyncWorkerInjector;
import com.solraria.cosma.core.internal.rtc.TimeChangedBroadcastReceiver;
import com.solraria.cosma.core.internal.rtc.TimeChangedReceiverInjector;
import com.solraria.cosma.core.internal.session.LogoutOperation;
import com.solraria.cosma.core.internal.session.SessionOpener;
import com.solraria.cosma.core.internal.session.SessionTokenGenerator;
import com.solraria.cosma.core.internal.util.FrameUtils;
import com.solraria.cosma.core.internal.util.FrameValidator;
import com.solraria.cosma.core.internal.util.PairingDoneObserver;
import com.solraria.cosma.core.internal.virtualkey.VirtualKeyPullScheduler;
import com.solraria.cosma.core.internal.virtualkey.VirtualKeyPullSchedulerFactory;
import com.solraria.cosma.core.internal.virtualkey.VirtualKeyUseCase;
import com.solraria.cosma.core.internal.virtualkey.VirtualKeyUseCaseFactory;
import com.solraria.cosma.core.internal.virtualkey.VirtualKeyVerifierFactory;
import com.solraria.cosma.core.internal.virtualkey.VirtualKeyWorker;
import com.solraria.cosma.core.internal.virtualkey.VirtualKeyWorkerMembersInjector;
import com.solraria.cosma.core.middlewarekey.MiddlewareKeyFetcherFactory;
import com.solraria.cosma.core.preferences.SharedPreferencesStore;
import com.solraria.cosma.core.rke.RkeCommandUseCase;
import com.solraria.cosma.core.rtcsync.RtcSynchronizer;
import com.solraria.cosma.core.service.ConnectionStateOperation;
import com.solraria.cosma.core.service.StartServiceOperation;
import com.solraria.cosma.core.service.StopServiceOperation;
import com.solraria.cosma.core.service.StopServiceOperationFactory;
import com.solraria.cosma.core.session.SessionAuthenticator;
import com.solraria.cosma.core.session.SessionAuthenticatorFactory;
import com.solraria.cosma.core.tls.TlsReadOperation;
import com.solraria.cosma.core.tls.TlsWriteOperation;
import com.solraria.cosma.core.tlsdata.TlsReadHandler;
import com.solraria.cosma.core.tlsdata.TlsWriteHandler;
import com.solraria.cosma.core.tlsdata.TlsWriteHandlerFactory;
import com.solraria.kaas.core.repository.ClientDeviceRepository;
import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.RtcSyncRepository;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.security.SecurityController;

import dagger.internal.DoubleCheck;

import javax.inject.Provider;

/**
 * The component in the form Dagger generates it: the providers of core/inject read the module,
 * session-wide objects are held once through DoubleCheck, the injectors fill the fields.
 */
@SuppressWarnings("unchecked")
public final class SmartAccessComponentImpl implements SmartAccessComponent {
    /**
     * Not wrapped in DoubleCheck, unlike most of the fields below.
     */
    private Provider<Context> contextProvider;
    private Provider<CommunicationController> communicationControllerProvider;
    private Provider<SecurityController> securityControllerProvider;
    private Provider<RestApi> restApiProvider;
    private Provider<VirtualKeyRepository> virtualKeyRepositoryProvider;
    private Provider<EcuMessageRepository> ecuMessageRepositoryProvider;
    private Provider<EcuCommandRepository> ecuCommandRepositoryProvider;
    private Provider<RtcSyncRepository> rtcSyncRepositoryProvider;
    private Provider<ClientDeviceRepository> clientDeviceRepositoryProvider;
    private Provider<WorkManager> workManagerProvider;
    private Provider<SharedPreferencesStore> secureStorageProvider;
    private Provider<TaskExecutor> executorProvider;
    private Provider<Clearable> clearableProvider;
    private Provider<ErrorHandler> errorHandlerProvider;
    private Provider<RtcController> rtcControllerProvider;
    private Provider<VirtualKeyCache> virtualKeyCacheProvider;
    private Provider<TlsAuthenticator> tlsAuthenticatorProvider;
    private Provider<SessionAuthenticator> sessionAuthenticatorProvider;
    private Provider<TlsWriteHandler> tlsWriteHandlerProvider;
    private Provider<StopServiceOperation> stopServiceProvider;
    private Provider<VirtualKeyUseCase> virtualKeyUseCaseProvider;
    private Provider<EcuMessageForwarder> forwarderProvider;
    private Provider<VirtualKeySynchronizer> synchronizerProvider;
    private Provider<VirtualKeyPullScheduler> pullSchedulerProvider;
    private Provider<FrameValidator> frameValidatorProvider;
    private Provider<UserAuthenticationController> userAuthenticationControllerProvider;

    /**
     * Order matters: factories receive provider references, not values, so a field still
     * unassigned when it is passed on would be captured as null. For example contextProvider is
     * set first because ecuCommandRepositoryProvider and secureStorageProvider take it, and
     * tlsWriteHandlerProvider and tlsAuthenticatorProvider are set before stopServiceProvider,
     * which takes both.
     */
    private SmartAccessComponentImpl(ServiceModule module) {
        contextProvider = ContextProvider.create(module);
        Provider<UserAuthenticationController> userAuthentication = UserAuthenticationControllerProvider.create(module);
        // Offline access is optional (Config.enableOfflineAccess), so a missing controller is
        // handed on as null instead of failing the provider's check.
        userAuthenticationControllerProvider = () -> {
            // Only a NullPointerException becomes null; any other failure from the wrapped
            // provider still propagates, and the call is repeated on each get because this
            // provider is not cached.
            try {
                return userAuthentication.get();
            } catch (NullPointerException notSet) {
                return null;
            }
        };
        // The DoubleCheck wrap makes each of these the single instance for this component, even
        // when several factories below take the same provider.
        communicationControllerProvider = DoubleCheck.provider(CommunicationControllerProvider.create(module));
        securityControllerProvider = DoubleCheck.provider(SecurityControllerProvider.create(module));
        restApiProvider = DoubleCheck.provider(RestApiProvider.create(module));
        virtualKeyRepositoryProvider = DoubleCheck.provider(VirtualKeyRepositoryProvider.create(module));
        ecuMessageRepositoryProvider = DoubleCheck.provider(EcuMessageRepositoryProvider.create(module));
        ecuCommandRepositoryProvider = DoubleCheck.provider(EcuCommandRepositoryProvider.create(module, contextProvider));
        rtcSyncRepositoryProvider = DoubleCheck.provider(RtcSyncRepositoryProvider.create(module));
        clientDeviceRepositoryProvider = DoubleCheck.provider(ClientDeviceRepositoryProvider.create(module));
        // Not cached, so each get goes back to the module's provider.
        workManagerProvider = WorkManagerProvider.create(module);
        secureStorageProvider = DoubleCheck.provider(SecureStorageProvider.create(module, contextProvider));
        // Only the inner default provider is cached; the outer provider is not wrapped in
        // DoubleCheck.
        executorProvider = CommunicationRegistryProvider.create(module,
                DoubleCheck.provider(SmartAccessExecutorProvider.getInstance()));
        clearableProvider = ListenerProvider.create(module, EmptyClearableProvider.getInstance());
        // Takes the already cached communication controller provider, so the error handler and the
        // TLS objects below share one CommunicationController.
        errorHandlerProvider = DoubleCheck.provider(ErrorHandlerFactory.create(communicationControllerProvider));
        rtcControllerProvider = DoubleCheck.provider(RtcControllerFactory.create(secureStorageProvider, workManagerProvider));
        virtualKeyCacheProvider = DoubleCheck.provider(VirtualKeyCacheFactory.getInstance());
        // TlsAuthenticator and SessionAuthenticator are cached, so StopServiceOperation and
        // EcuTlsAuthenticator get the same ones.
        tlsAuthenticatorProvider = DoubleCheck.provider(AuthenticationManagerFactory.create(contextProvider,
                securityControllerProvider, communicationControllerProvider, errorHandlerProvider));
        sessionAuthenticatorProvider = DoubleCheck.provider(SessionAuthenticatorFactory.create(
                communicationControllerProvider, userAuthenticationControllerProvider));
        // Unlike the cached providers, this gives a new FrameValidator on each get: attach's
        // TlsReadOperation and TlsWriteOperation each receive a separate instance.
        frameValidatorProvider = FrameValidator::new;
        tlsWriteHandlerProvider = DoubleCheck.provider(TlsWriteHandlerFactory.create(executorProvider, clearableProvider,
                communicationControllerProvider, securityControllerProvider, frameValidatorProvider));
        stopServiceProvider = DoubleCheck.provider(StopServiceOperationFactory.create(executorProvider, clearableProvider,
                communicationControllerProvider, sessionAuthenticatorProvider, tlsWriteHandlerProvider, tlsAuthenticatorProvider));
        // Because of the DoubleCheck wrap the lambda runs once, at the first get, and pulls its
        // dependencies and builds the mapper and verifier then; the VirtualKeyUseCase in attach
        // and in VirtualKeyWorker is therefore the same object.
        virtualKeyUseCaseProvider = DoubleCheck.provider(() -> VirtualKeyUseCaseFactory.newInstance(
                executorProvider.get(), clearableProvider.get(), VirtualKeyMapperFactory.getInstance().get(),
                virtualKeyRepositoryProvider.get(), ecuMessageRepositoryProvider.get(), errorHandlerProvider.get(),
                VirtualKeyVerifierFactory.newInstance(securityControllerProvider.get(), MiddlewareKeyFetcherFactory.create(
                        secureStorageProvider.get(), securityControllerProvider.get(), restApiProvider.get(), contextProvider.get())),
                virtualKeyCacheProvider.get()));
        forwarderProvider = DoubleCheck.provider(SyncWorkerFactory.create(workManagerProvider));
        // Cached and given the repository providers rather than instances, so it is built at its
        // first get, in attach.
        synchronizerProvider = DoubleCheck.provider(AuthenticationCoordinatorFactory.create(ecuMessageRepositoryProvider,
                ecuCommandRepositoryProvider, EcuCommandAcknowledgeDataMapperFactory.getInstance(), virtualKeyRepositoryProvider));
        pullSchedulerProvider = DoubleCheck.provider(VirtualKeyPullSchedulerFactory.create(workManagerProvider));
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builds the plain use cases with new, so calling attach again gives SmartAccess fresh use
     * cases but the same cached objects, such as the error handler, TLS write handler, stop
     * operation and RtcController.
     */
    @Override
    public void attach(SmartAccess instance) {
        // Read once here so every use case built in this call gets the same executor and
        // clearable, even though those two providers are not cached.
        TaskExecutor executor = executorProvider.get();
        Clearable clearable = clearableProvider.get();
        CommunicationController communication = communicationControllerProvider.get();
        SecurityController security = securityControllerProvider.get();
        SharedPreferencesStore storage = secureStorageProvider.get();
        SmartAccessInjector.injectErrorHandler(instance, errorHandlerProvider.get());
        SmartAccessInjector.injectVirtualKeys(instance, virtualKeyUseCaseProvider.get());
        SmartAccessInjector.injectSendCommand(instance, new RkeCommandUseCase(executor, clearable, communication, security, new FrameUtils()));
        SmartAccessInjector.injectUpdateClientDevice(instance, new UpdateClientDeviceCommand(executor, clearable, clientDeviceRepositoryProvider.get()));
        SmartAccessInjector.injectWriteData(instance, tlsWriteHandlerProvider.get());
        SmartAccessInjector.injectDataReceived(instance, new TlsReadHandler(executor, clearable, communication, security));
        SmartAccessInjector.injectCarStatusReceived(instance, new TlsReadOperation(executor, clearable, communication, frameValidatorProvider.get(), security));
        SmartAccessInjector.injectRequestCarStatus(instance, new TlsWriteOperation(executor, clearable, communication, frameValidatorProvider.get(), security));
        // Both RtcSyncRepository gets return the one cached repository, used directly and inside
        // the new RtcSynchronizer.
        SmartAccessInjector.injectStartUsecase(instance, new StartServiceOperation(executor, clearable, virtualKeyRepositoryProvider.get(),
                communication, rtcSyncRepositoryProvider.get(), new RtcSynchronizer(rtcSyncRepositoryProvider.get()),
                synchronizerProvider.get(), new TlsSlotParcelable()));
        SmartAccessInjector.injectStopUsecase(instance, stopServiceProvider.get());
        SmartAccessInjector.injectTlsAlertManager(instance, tlsAuthenticatorProvider.get());
        SmartAccessInjector.injectOpenSession(instance, new SessionOpener(executor, clearable, security, restApiProvider.get(), storage, contextProvider.get()));
        // stopServiceProvider returns the same StopServiceOperation as the stop use case above, so
        // logout and stop share it.
        SmartAccessInjector.injectCloseSession(instance, new LogoutOperation(executor, clearable, security, virtualKeyRepositoryProvider.get(),
                storage, ecuMessageRepositoryProvider.get(), ecuCommandRepositoryProvider.get(), stopServiceProvider.get()));
        SmartAccessInjector.injectRtcController(instance, rtcControllerProvider.get());
        SmartAccessInjector.injectPullingVirtualKeysController(instance, pullSchedulerProvider.get());
        // A new PairingDoneObserver, built on the cached VirtualKeyCache that the virtual key use
        // case, DesfireAuthenticator and the selector also use.
        SmartAccessInjector.injectPairingDoneObserver(instance, new PairingDoneObserver(virtualKeyCacheProvider.get()));
        SmartAccessInjector.injectPushMessageReceived(instance, ConnectableHandlerFactory.create(executor, clearable, virtualKeyUseCaseProvider.get(), communication));
        // May receive null when the module has no user authentication controller, as the provider
        // maps that case to null.
        SmartAccessInjector.injectGetSessionToken(instance, new SessionTokenGenerator(executor, clearable, security,
                userAuthenticationControllerProvider.get()));
        SmartAccessInjector.injectConnectionStateChanged(instance, new ConnectionStateOperation(executor, clearable, communication));
        SmartAccessInjector.injectSensitivePreferences(instance, storage);
    }

    /**
     * Two RtcSyncWorker classes from different packages; the overload is chosen by the worker's
     * declared type.
     */
    @Override
    public void inject(com.solraria.cosma.core.internal.rtc.RtcSyncWorker worker) {
        RtcSyncWorkerInjector.injectRtcController(worker, rtcControllerProvider.get());
        RtcSyncWorkerInjector.injectKeycoreApi(worker, restApiProvider.get());
    }

    @Override
    public void inject(com.solraria.cosma.core.internal.authentication.RtcSyncWorker worker) {
        com.solraria.cosma.core.internal.authentication.RtcSyncWorkerInjector.injectCommunicationController(worker, communicationControllerProvider.get());
        // Gets its own RtcSynchronizer, separate from attach's but over the same cached
        // repository.
        com.solraria.cosma.core.internal.authentication.RtcSyncWorkerInjector.injectRtcSyncRequestExecutor(worker, new RtcSynchronizer(rtcSyncRepositoryProvider.get()));
        com.solraria.cosma.core.internal.authentication.RtcSyncWorkerInjector.injectVirtualKeyRepository(worker, virtualKeyRepositoryProvider.get());
    }

    @Override
    public void inject(EcuCommandUploadWorker worker) {
        // The mapper factory's provider is called directly here, not cached by this component.
        EcuCommandUploadWorkerInjector.injectAcknowledgeDataMapper(worker, EcuCommandAcknowledgeDataMapperFactory.getInstance().get());
        EcuCommandUploadWorkerInjector.injectCommandRepository(worker, ecuCommandRepositoryProvider.get());
    }

    @Override
    public void inject(VirtualKeyWorker worker) {
        // Same VirtualKeyUseCase that SmartAccess gets in attach, since the provider is cached.
        VirtualKeyWorkerMembersInjector.injectVirtualKeys(worker, virtualKeyUseCaseProvider.get());
    }

    @Override
    public void inject(EcuTlsAuthenticator authenticator) {
        // DesfireAuthenticator and PairingDoneObserver are new for each injected authenticator but
        // share the cached VirtualKeyCache; the other injected objects are the component's cached
        // instances.
        AuthenticationMembersInjector.injectEventSource(authenticator, sessionAuthenticatorProvider.get());
        AuthenticationMembersInjector.injectForwarder(authenticator, forwarderProvider.get());
        AuthenticationMembersInjector.injectAuthenticator(authenticator, tlsAuthenticatorProvider.get());
        AuthenticationMembersInjector.injectObserver(authenticator, VirtualKeySelectorFactory.create(
                virtualKeyRepositoryProvider.get(), rtcControllerProvider.get(), virtualKeyCacheProvider.get()));
        AuthenticationMembersInjector.injectStateMachine(authenticator, new DesfireAuthenticator(virtualKeyCacheProvider.get()));
        AuthenticationMembersInjector.injectTaskRunner(authenticator, new PairingDoneObserver(virtualKeyCacheProvider.get()));
        AuthenticationMembersInjector.injectSecurityController(authenticator, securityControllerProvider.get());
    }

    @Override
    public void inject(TimeChangedBroadcastReceiver receiver) {
        // Shares the cached RtcController with attach and the rtc RtcSyncWorker.
        TimeChangedReceiverInjector.injectRtcController(receiver, rtcControllerProvider.get());
    }

    @Override
    public RestApi carStatusReceived() {
        // The cached RestApi, the same one SessionOpener and the rtc RtcSyncWorker receive.
        return restApiProvider.get();
    }

    @Override
    public SecurityController getSessionManager() {
        // The cached SecurityController shared with the TLS objects and use cases built in attach.
        return securityControllerProvider.get();
    }

    public static final class Builder {
        private ServiceModule module;

        private Builder() {
        }

        /**
         * A null module fails here at once with NullPointerException.
         */
        public Builder module(ServiceModule module) {
            this.module = dagger.internal.Preconditions.checkNotNull(module);
            return this;
        }

        public SmartAccessComponent build() {
            // build without a module throws NullPointerException with this message; each build
            // makes a new component whose caches are separate from any other component's.
            dagger.internal.Preconditions.checkNotNull(module, "ServiceModule must be set");
            return new SmartAccessComponentImpl(module);
        }
    }
}
