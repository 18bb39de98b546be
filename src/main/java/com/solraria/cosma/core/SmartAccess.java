/*
 * Single SDK entry point, held as the one enum constant SDK. init validates the Config, registers
 * the plugins, creates the session through SessionHolder and attaches this instance to it, runs
 * the device checks, initialises Joda-Time and the repository, and then starts error handling,
 * periodic clock sync and virtual key pulling. Most public methods first check that a session
 * exists, throw IllegalStateException otherwise, and then delegate to one of the package-private
 * operation fields. clear reverses init: it clears the session and plugins, stops background work,
 * and nulls every non-final field by reflection.
 */
package com.solraria.cosma.core;

import android.app.Application;

import androidx.annotation.Keep;

import com.solraria.cosma.communication.CommunicationController;
import com.solraria.cosma.communication.connection.ConnectionEvent;
import com.solraria.cosma.communication.notification.NotificationController;
import com.solraria.cosma.communication.plugin.Plugin;
import com.solraria.cosma.communication.plugin.PluginRegistry;
import com.solraria.cosma.core.clientdevice.UpdateClientDeviceCommand;
import com.solraria.cosma.core.connectable.ConnectableHandler;
import com.solraria.cosma.core.error.ErrorHandler;
import com.solraria.cosma.core.preferences.SharedPreferencesStore;
import com.solraria.cosma.core.rke.RkeCommandUseCase;
import com.solraria.cosma.core.service.ConnectionStateOperation;
import com.solraria.cosma.core.service.StartServiceOperation;
import com.solraria.cosma.core.service.StopServiceOperation;
import com.solraria.cosma.core.session.factory.SessionHolder;
import com.solraria.cosma.core.tls.TlsReadOperation;
import com.solraria.cosma.core.tls.TlsWriteOperation;
import com.solraria.cosma.core.tlsdata.TlsReadHandler;
import com.solraria.cosma.core.tlsdata.TlsWriteHandler;
import com.solraria.cosma.core.external.DesfirePayloadBuilder;
import com.solraria.cosma.core.external.OpenSessionResult;
import com.solraria.cosma.core.external.ReceivedData;
import com.solraria.cosma.core.external.UserAuthenticationController;
import com.solraria.cosma.core.external.VirtualKey;
import com.solraria.cosma.core.internal.authentication.TlsAuthenticator;
import com.solraria.cosma.core.internal.rtc.RtcController;
import com.solraria.cosma.core.internal.session.LogoutOperation;
import com.solraria.cosma.core.internal.session.SessionOpener;
import com.solraria.cosma.core.internal.session.SessionTokenGenerator;
import com.solraria.cosma.core.internal.util.PairingDoneObserver;
import com.solraria.cosma.core.internal.virtualkey.VirtualKeyPullScheduler;
import com.solraria.cosma.core.internal.virtualkey.VirtualKeyUseCase;
import com.solraria.cosma.core.io.RKEResult;
import com.solraria.cosma.core.io.RequestResult;
import com.solraria.cosma.core.push.PushMessage;
import com.solraria.kaas.logging.Plop;
import com.jalvetro.dexguard.runtime.detection.DebugDetector;
import com.jalvetro.dexguard.runtime.detection.EmulatorDetector;
import com.jalvetro.dexguard.runtime.detection.HookDetector;
import com.jalvetro.dexguard.runtime.detection.RootDetector;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.danlew.android.joda.JodaTimeAndroid;

@Keep
public enum SmartAccess {

    SDK;

    private static final String ERROR_NULL_ARGUMENT = "%s can not be null";
    private static final String ERROR_EMPTY_ARGUMENT = "%s can not be empty";
    private static final String ERROR_SDK_NOT_INITIALIZED = "Call `SmartAccess.SDK.init()` first.";

    private static final String ERROR_VIRTUAL_KEY = "VirtualKey";
    private static final String ERROR_COMMAND = "Command";

    /**
     * Assigned only when initInjector actually creates the session; getSessionToken reads
     * offlineSecurityEnabled from it.
     */
    private Config config;
    ErrorHandler errorHandler;
    VirtualKeyUseCase virtualKeys;
    RkeCommandUseCase sendCommand;
    UpdateClientDeviceCommand updateClientDevice;
    TlsWriteHandler writeData;
    TlsReadHandler dataReceived;
    TlsReadOperation carStatusReceived;
    TlsWriteOperation requestCarStatus;
    StartServiceOperation startUsecase;
    StopServiceOperation stopUsecase;
    TlsAuthenticator tlsAlertManager;
    SessionOpener openSession;
    LogoutOperation closeSession;
    RtcController rtcController;
    VirtualKeyPullScheduler pullingVirtualKeysController;
    PairingDoneObserver pairingDoneObserver;
    ConnectableHandler pushMessageReceived;
    SessionTokenGenerator getSessionToken;
    ConnectionStateOperation connectionStateChanged;
    SharedPreferencesStore sensitivePreferences;

    /**
     * Uses one fresh random token for every detector in a single init. The root, emulator and
     * debug checks are skipped when the Config allows them, while the hook check runs regardless
     * of settings. If any check fails, the session is closed, SessionHolder is cleared, and init
     * aborts by throwing IllegalStateException.
     */
    private void initializeSafetyCheck(Config config) {
        // each detector returns the given value when its check passes
        int resultId = new Random().nextInt(Integer.MAX_VALUE);
        logDeviceInformation(config, resultId);

        // With acceptRootedDevice set, && short-circuits, so the root detector is never called.
        boolean throwError =   !config.acceptRootedDevice
                && RootDetector.isDeviceRooted(config.application, resultId) != resultId;

        throwError |=   !config.acceptRunOnSimulator
                && EmulatorDetector.isRunningInEmulator(config.application, resultId) != resultId;

        // The non-short-circuit | calls both debug detectors whenever debug devices are not
        // accepted.
        throwError |=   !config.acceptRunOnDebugDevice
                && (   DebugDetector.isDebuggable(config.application, resultId) != resultId
                    | DebugDetector.isDebuggerConnected(resultId) != resultId);

        throwError |= HookDetector.isApplicationHooked(config.application, resultId) != resultId;

        if(throwError) {
            // The session exists at this point because initInjector ran first, so closeSession
            // does not throw; a failure of the close is only logged.
            closeSession().subscribe(sessionClosed -> { }, throwable -> Plop.e("Error occurred at the close session of SDK", throwable));
            SessionHolder.clear();
            throw new IllegalStateException("CoSma SDK is not running on a safe device!");
        }
    }

    /**
     * Calls each detector twice with the same token and discards the results; the outcome is
     * decided afterwards in initializeSafetyCheck.
     */
    private void logDeviceInformation(Config config, int resultId) {
        RootDetector.isDeviceRooted(config.application, resultId);
        RootDetector.isDeviceRooted(config.application, resultId);

        EmulatorDetector.isRunningInEmulator(config.application, resultId);
        EmulatorDetector.isRunningInEmulator(config.application, resultId);

        DebugDetector.isDebuggable(config.application, resultId);
        DebugDetector.isDebuggable(config.application, resultId);

        DebugDetector.isDebuggerConnected(resultId);
        DebugDetector.isDebuggerConnected(resultId);

        HookDetector.isApplicationHooked(config.application, resultId);
        HookDetector.isApplicationHooked(config.application, resultId);
    }

    /**
     * Double-checked creation: the outer null test skips locking once a session exists, and the
     * inner test under the SDK lock stops two concurrent init calls from both creating a session.
     * Because config is stored only when a session is created, a second init with a different
     * Config keeps the first one's config.
     */
    private void initInjector(Config config) {
        if(SessionHolder.getSession() == null) {
            synchronized (SmartAccess.this) {
                if(SessionHolder.getSession() == null) {
                    SessionHolder.init(config.application, config.url, config.userAuthenticationController);
                    this.config = config;
                    SessionHolder.getSession().attach(SmartAccess.this);
                }
            }
        }
    }

    /**
     * Setup failures are logged rather than rethrown, so init continues.
     */
    private void initExternalLibraries(Application app) {
        try {
            JodaTimeAndroid.init(app);
        } catch (Exception e) {
            Plop.e(e);
        }
    }

    /**
     * Drops any plugins left from an earlier init before adding the given ones in array order.
     */
    private void initPlugins(Plugin[] communicationPlugins) {
        PluginRegistry pluginRegistry = PluginRegistry.getInstance();
        pluginRegistry.clearPlugins();

        for (Plugin plugin : communicationPlugins) {
            pluginRegistry.addPlugin(plugin);
        }
    }

    /**
     * Reads the API key, secret key and base URL from sensitivePreferences. A missing key defaults
     * to a fresh 32-character string, which is a 36-character random UUID with its four hyphens
     * removed. Both keys fall back to the same generated value within one call.
     */
    private void initRepository() {
        String defaultValue = UUID.randomUUID().toString().replace("-", "");
        String basicAuthApiKey = sensitivePreferences.getStringValue(SharedPreferencesStore.PreferenceKey.API_KEY, defaultValue);
        String basicAuthSecretKey = sensitivePreferences.getStringValue(SharedPreferencesStore.PreferenceKey.SECRET_KEY, defaultValue);
        String preferenceBaseUrl = sensitivePreferences.getStringValue(SharedPreferencesStore.PreferenceKey.BASE_URL, "https://qa.service.example");

        // An invalid stored base URL is logged instead of failing init, and authentication is
        // still set below.
        try {
            SessionHolder.getSession().carStatusReceived().baseUrl(preferenceBaseUrl.trim());
        } catch (IllegalArgumentException ex) {
            Plop.e(ex);
        }

        SessionHolder.getSession().carStatusReceived().setAuthentication(basicAuthApiKey, basicAuthSecretKey);
    }

    /**
     * Order matters: the session and plugins are cleared first, then background work is stopped,
     * and only then are the fields nulled, because the stop calls read those fields.
     */
    public final void clear() throws IllegalAccessException {

        SessionHolder.clear();
        PluginRegistry.getInstance().clearPlugins();

        if (errorHandler != null) errorHandler.dispose();
        if (rtcController != null) rtcController.cancelSync();
        if (pullingVirtualKeysController != null) pullingVirtualKeysController.cancelPulling();

        stopTlsAlertManager();

        // reset every non-final field of the SDK
        Field[] fields = SmartAccess.class.getDeclaredFields();
        for(Field field : fields) {
            field.setAccessible(true);
            // Static final members, such as the SDK constant and the error strings, are skipped;
            // only the instance fields such as config and the operations are nulled.
            if(!Modifier.isFinal(field.getModifiers())) {
                // config and the operation fields stay null until a later init attaches a new
                // session.
                field.set(this,null);
            }
        }
    }

    public final Single<Boolean> closeSession() {
        if(SessionHolder.getSession() == null)
            throw new IllegalStateException(ERROR_SDK_NOT_INITIALIZED);
        // The logout operation takes no argument, so null is passed.
        return closeSession.executeObservable(null);
    }

    public final Flowable<ReceivedData> carStatusReceived() {
        if(SessionHolder.getSession() == null)
            throw new IllegalStateException(ERROR_SDK_NOT_INITIALIZED);

        // ReadFilter.any() accepts every incoming header; the overload below narrows the stream to
        // a single header byte.
        return carStatusReceived.executeSingle(TlsReadOperation.ReadFilter.any());
    }

    public final Flowable<ReceivedData> carStatusReceived(byte incomingHeader) {
        if(SessionHolder.getSession() == null)
            throw new IllegalStateException(ERROR_SDK_NOT_INITIALIZED);

        return carStatusReceived.executeSingle(TlsReadOperation.ReadFilter.of(incomingHeader));
    }

    public final Flowable<Integer> errors() {
        // Performs no session check and reads errorHandler directly.
        return errorHandler.getErrorCodes();
    }

    public final Flowable<ConnectionEvent> connectionStateChanged() {
        if(SessionHolder.getSession() == null)
            throw new IllegalStateException(ERROR_SDK_NOT_INITIALIZED);
        return connectionStateChanged.executeSingle();
    }

    public final Flowable<List<VirtualKey>> virtualKeys() {
        if(SessionHolder.getSession() == null)
            throw new IllegalStateException(ERROR_SDK_NOT_INITIALIZED);
        return virtualKeys.executeSingle();
    }

    public final Flowable<ReceivedData> dataReceived() {
        if(SessionHolder.getSession() == null)
            throw new IllegalStateException(ERROR_SDK_NOT_INITIALIZED);
        return dataReceived.executeSingle(TlsReadHandler.ReadRequest.create());
    }

    public final boolean isSessionOpened() {
        if(SessionHolder.getSession() == null)
            throw new IllegalStateException(ERROR_SDK_NOT_INITIALIZED);
        // Answers from the persisted SESSION_OPEN flag rather than from the in-memory session
        // object.
        return sensitivePreferences.getFlag(SharedPreferencesStore.PreferenceKey.SESSION_OPEN);
    }

    private void stopTlsAlertManager() {
        if (this.tlsAlertManager == null) {
            return;
        }
        tlsAlertManager.dispose();
    }

    public final void onNotificationReceive(PushMessage pushMessage) {
        // Does nothing unless the stored session flag is set, and throws before init through
        // isSessionOpened. The push message itself is not forwarded: the handler runs with a null
        // argument on the io scheduler, and errors are only logged.
        if(this.isSessionOpened()) {
            pushMessageReceived.executeObservable(null).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(isSuccess -> { }, (io.reactivex.functions.Consumer<Throwable>) Plop::e);
        }
    }

    public final Single<String> getSessionToken() {
        if(SessionHolder.getSession() == null)
            throw new IllegalStateException(ERROR_SDK_NOT_INITIALIZED);

        // offlineSecurityEnabled is true only when Config.enableOfflineAccess was called before
        // init.
        return getSessionToken.executeObservable(config.offlineSecurityEnabled);
    }

    public final Single<RKEResult> sendCommand(byte left, byte right) {
        // Forwards a null payload to the varargs overload.
        return sendCommand(left, right, null);
    }

    public final Single<RKEResult> sendCommand(byte left, byte right, byte... payload) {
        if(SessionHolder.getSession() == null)
            throw new IllegalStateException(ERROR_SDK_NOT_INITIALIZED);

        Byte boxedRight = right;
        if (boxedRight == null) {
            String message = String.format(ERROR_NULL_ARGUMENT, ERROR_COMMAND);
            throw new IllegalArgumentException(message);
        }

        // payload may be null when this is reached through the two-argument overload.
        RkeCommandUseCase.RequestFrame command = RkeCommandUseCase.RequestFrame.create(left, right, payload);
        return sendCommand.executeObservable(command);
    }

    public final Single<Boolean> updateClientDevice(String pushToken) {
        if(SessionHolder.getSession() == null)
            throw new IllegalStateException(ERROR_SDK_NOT_INITIALIZED);
        if (pushToken == null) {
            String message = String.format(ERROR_NULL_ARGUMENT, "pushToken");
            throw new IllegalArgumentException(message);
        }
        return updateClientDevice.executeObservable(UpdateClientDeviceCommand.UpdateClientDeviceParams.create(pushToken));
    }

    public final Single<RequestResult> requestCarStatus(byte header, byte tail) {
        if(SessionHolder.getSession() == null)
            throw new IllegalStateException(ERROR_SDK_NOT_INITIALIZED);

        return requestCarStatus.executeObservable(TlsWriteOperation.WriteArgs.of(header, tail));
    }

    public final Single<RequestResult> writeData(byte[] data) {
        if(SessionHolder.getSession() == null)
            throw new IllegalStateException(ERROR_SDK_NOT_INITIALIZED);

        return writeData.executeObservable(TlsWriteHandler.WriteRequest.of(data));
    }

    public final Single<OpenSessionResult> openSession(String accessDeviceToken) {
        if(SessionHolder.getSession() == null)
            throw new IllegalStateException(ERROR_SDK_NOT_INITIALIZED);

        if (accessDeviceToken == null) {
            String message = String.format(ERROR_NULL_ARGUMENT, "AccessDeviceToken");
            throw new IllegalArgumentException(message);
        }
        return openSession.executeObservable(SessionOpener.EncodedSessionToken.of(accessDeviceToken));
    }

    /**
     * virtualKeys and notificationController must be non-null; desfirePayloadBuilder is passed
     * through unchecked.
     */
    public final Single<CommunicationController.StartResultContainer> start(List<VirtualKey> virtualKeys, NotificationController notificationController, DesfirePayloadBuilder desfirePayloadBuilder) {
        if(SessionHolder.getSession() == null)
            throw new IllegalStateException(ERROR_SDK_NOT_INITIALIZED);

        if (virtualKeys == null) {
            String message = String.format(ERROR_NULL_ARGUMENT, ERROR_VIRTUAL_KEY);
            throw new IllegalArgumentException(message);
        }
        if (notificationController == null) {
            String message = String.format(ERROR_NULL_ARGUMENT, "NotificationController");
            throw new IllegalArgumentException(message);
        }
        return startUsecase.executeObservable(StartServiceOperation.StartArgs.of(virtualKeys, notificationController, desfirePayloadBuilder));
    }

    public final Single<Boolean> stop() {
        if(SessionHolder.getSession() == null)
            throw new IllegalStateException(ERROR_SDK_NOT_INITIALIZED);

        // The session manager closes the session only after the stop operation succeeds; on an
        // error, closeSession is not called.
        return stopUsecase
                .executeObservable(StopServiceOperation.NoArgs.create())
                .doOnSuccess(aBoolean -> SessionHolder.getSession().getSessionManager().closeSession());
    }

    public final void init(Application app, Plugin[] communicationPlugins) {
        // Uses a default Config: all three device checks are enforced, offline access is off, and
        // the default base URL applies.
        this.init(new Config(app, communicationPlugins));
    }

    /**
     * Steps run in a fixed order: plugins are registered before the session exists; the device
     * checks come after initInjector so a failure can close that session; and initRepository and
     * the final start calls work on the attached session. A failed device check throws after
     * plugins and session are set up, but before any background work starts.
     */
    public final void init(Config config) {
        String message = String.format(ERROR_NULL_ARGUMENT, "Config");
        if (config == null) throw new IllegalArgumentException(message);

        Plop.e("Patate");

        if (config.communicationPlugins == null || config.communicationPlugins.length == 0) {
            throw new IllegalArgumentException("At least one Communication Plugin has to be provided to the SDK.");
        }

        if(config.logger != null) {
            Plop.addTree(config.logger);
        }

        initPlugins(config.communicationPlugins);
        initInjector(config);
        initializeSafetyCheck(config);
        initExternalLibraries(config.application);
        initRepository();

        errorHandler.start();
        rtcController.schedulePeriodicSync();
        pullingVirtualKeysController.schedulePulling();
    }

    /**
     * Builder-style settings whose allow and enable methods return this for chaining. Every
     * acceptance flag starts false, so rooted devices, debug devices and emulators are rejected
     * unless explicitly allowed.
     */
    @Keep
    public static class Config {
        private UserAuthenticationController userAuthenticationController;

        private boolean acceptRootedDevice = false;
        private boolean acceptRunOnDebugDevice = false;
        private boolean acceptRunOnSimulator = false;
        private boolean offlineSecurityEnabled = false;
        private final Application application;
        private Plugin[] communicationPlugins;
        private Plop.Tree logger;
        /**
         * Passed to SessionHolder.init as the service base URL; no setter exists here, so it stays
         * DEFAULT_BASE_URL.
         */
        private String url = DEFAULT_BASE_URL;

        static final String DEFAULT_BASE_URL = "https://api.service.example/v1/mob/";

        public Config(Application application, Plugin... communicationPlugins) {
            String message = String.format(ERROR_NULL_ARGUMENT, "Application");
            if (application == null) throw new IllegalArgumentException(message);

            this.application = application;

            isNullOrEmpty(communicationPlugins);
            this.communicationPlugins = communicationPlugins;
        }

        private void isNullOrEmpty(Plugin[] communicationPlugins) {
            // The null test comes first and || short-circuits, so Arrays.asList is never reached
            // with a null array.
            if (PacketHeader.isNull(communicationPlugins)
                    || PacketHeader.isNullOrEmptyList(Arrays.asList(communicationPlugins)))
                throw new IllegalArgumentException("At least one Communication Plugin has to be provided to the SDK.");
        }

        public Config allowRooted() {
            this.acceptRootedDevice = true;
            return this;
        }

        public Config allowRunOnDebugDevice() {
            this.acceptRunOnDebugDevice = true;
            return this;
        }

        public Config allowRunOnSimulator() {
            this.acceptRunOnSimulator = true;
            return this;
        }

        public Config setCommunicationPlugins(Plugin... communicationPlugins) {
            isNullOrEmpty(communicationPlugins);
            this.communicationPlugins = communicationPlugins;
            return this;
        }

        public Config showLogs(Plop.Tree loggerLevel) {
            String message = String.format(ERROR_NULL_ARGUMENT, "Logger");
            if (loggerLevel == null) throw new IllegalArgumentException(message);
            this.logger = loggerLevel;
            return this;
        }

        /**
         * Must be called before init, because the controller and the offline flag are read only
         * when the session is first created.
         */
        public Config enableOfflineAccess(UserAuthenticationController userAuthenticationController) {
            if (userAuthenticationController == null) throw new IllegalArgumentException("UserAuthenticationController");
            this.userAuthenticationController = userAuthenticationController;
            this.offlineSecurityEnabled = true;
            return this;
        }
    }
}
