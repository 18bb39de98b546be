/*
 * Wraps a single vehicle-SDK business controller behind one shared manager object that other code
 * reaches through getInstance. The setup order matters. setAuthController and setLogSink are
 * called first. Then init builds a Config from the auth controller and log settings, initialises
 * the controller and prepares the ansback options. Every later call goes through isUnavailable and
 * forwards to the controller. When unavailable, most methods return null, but some return a
 * ready-made failure value, so callers must check which one they get.
 */
package com.elsaria;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.solraria.cosma.communication.CommunicationController;
import com.solraria.cosma.core.external.OpenSessionResult;
import com.solraria.cosma.core.external.VirtualKey;
import com.solraria.cosma.core.push.PushMessage;
import com.solraria.cosma.honda.Config;
import com.solraria.cosma.honda.CosmaHondaController;
import com.solraria.cosma.honda.CosmaHondaFactory;
import com.solraria.cosma.honda.ansback.AnsbackController;
import com.solraria.cosma.honda.carstatus.CarStatus;
import com.solraria.cosma.honda.carstatus.vehiclewarning.model.VehicleWarningStatus;
import com.solraria.cosma.honda.connection.ConnectionEvent;
import com.solraria.cosma.honda.nfc.NfcAcknowledge;
import com.solraria.cosma.honda.pin.PinInput;
import com.solraria.cosma.honda.pin.PinResponse;
import com.solraria.cosma.honda.pin.PinSpec;
import com.solraria.cosma.honda.rke.RkeCommand;
import com.solraria.cosma.honda.rke.RkeResponse;
import com.solraria.cosma.honda.vehiclewarning.MarketConfig;
import com.solraria.cosma.honda.vehiclewarning.WarningTimerConfig;
import com.solraria.cosma.honda.vehiclewarning.WarningTimerResult;
import com.solraria.kaas.logging.Plop;
import com.elsaria.controller.RNUserAuthenticationController;
import com.elsaria.controller.AdvertisingNotificationController;
import com.elsaria.logging.LogEventBridge;
import com.elsaria.mapping.LoggerLevelParser;
import com.elsaria.common.SdkError;
import com.elsaria.common.StringUtils;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.io.InvalidObjectException;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Holds the shared instance, the controller taken from the factory, the auth controller and log
 * sink set from outside, and the ansback state that is filled in only by a successful init.
 */
public class CosmaHondaManager {
    /**
     * Set once by getInstance and never cleared, so every later caller gets the same manager.
     */
    private static CosmaHondaManager instance;
    /**
     * The context from the first getInstance call; contexts passed on later calls are ignored.
     */
    private Context context;
    /**
     * Obtained from the factory in the constructor; it is only usable for business calls after
     * init has passed a Config to it.
     */
    private CosmaHondaController controller;
    /**
     * Must be set through setAuthController before init, because isUnavailable reports the manager
     * as unavailable while it is null and buildConfig hands it to enableOfflineAccess.
     */
    private RNUserAuthenticationController authController;
    /**
     * Read only when createLogConfig builds the log tree during init, so a sink set after init has
     * no effect on that tree.
     */
    private LogEventBridge logSink;

    /**
     * Null until configureAnsback runs at the end of a successful init; startAnsback and
     * stopAnsback use it without a further check.
     */
    private AnsbackController ansbackController;
    /**
     * Built together with ansbackController and passed unchanged to every startAnsback call.
     */
    private AnsbackController.Options ansbackOptions;

    /**
     * Private so that instances are created only through getInstance; the controller is fetched
     * here, before any auth controller or config exists.
     */
    private CosmaHondaManager(Context context) {
        this.context = context;
        controller = CosmaHondaFactory.INSTANCE.getBusinessController(context);
    }

    /**
     * The outer null check skips locking once the instance exists, and the inner check stops two
     * threads that both saw null from each creating a manager.
     */
    public static CosmaHondaManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CosmaHondaManager.class) {
                if (instance == null) {
                    instance = new CosmaHondaManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Turns a textual log level into a priority and pairs it with the current log sink; the level
     * falls back to VERBOSE when the text is null or empty or when the parser rejects it.
     */
    private Plop.Tree createLogConfig(String logLevel) {
        Plop.Priority logLevelPriority = Plop.Priority.VERBOSE;

        if (!StringUtils.isNullOrEmpty(logLevel)) {
            try {
                logLevelPriority = LoggerLevelParser.parseLoggerLevel(logLevel);
            } catch (InvalidObjectException e) {
                // A level string the parser cannot map is not reported to the caller; logging
                // simply stays at the most detailed priority.
                logLevelPriority = Plop.Priority.VERBOSE;
            }
        }

        // Captures logSink as it is at this moment, which is why setLogSink has to come before
        // init.
        return new Plop.Tree(logLevelPriority, logSink);
    }

    /**
     * Fixes the ansback pattern to buzzer and hazard lights only, with horn, headlights and small
     * lights off, played one time.
     */
    private void configureAnsback() {
        ansbackOptions = new AnsbackController.Options.Builder()
                .setHornEnabled(false)
                .setBuzzerEnabled(true)
                .setHazardEnabled(true)
                .setHeadlightEnabled(false)
                .setSmallLightEnable(false)
                .setAmount(1, AnsbackController.AmountUnit.TIMES)
                .build();

        // Taken from the controller only after controller.init has run, since configureAnsback is
        // called from init after that call.
        ansbackController = controller.getAnsbackController();
    }

    /**
     * Guards every business call: it returns true when the controller, the context or the auth
     * controller is missing. It does not check whether init has succeeded.
     */
    private boolean isUnavailable() {
        if(controller == null || context == null || authController == null)
            return true;

        return false;
    }

    /**
     * Package-private so init can build the Config. The chain sets the market, enables offline
     * access through the auth controller, attaches the log tree and allows running on a debug
     * device.
     */
    Config buildConfig(MarketConfig marketConfig, String logLevel, Application application) {
        return new Config(application)
                .setMarketConfig(marketConfig)
                .enableOfflineAccess(authController)
                .showLogs(createLogConfig(logLevel))
                .allowRunOnDebugDevice();
    }

    /**
     * Returns null instead of a Single when unavailable; callers must check for null before
     * subscribing.
     */
    public Single<RkeResponse> stopAnsback() {
        if(this.isUnavailable())
            return null;
        return ansbackController.stopAnsback();
    }

    /**
     * Wraps value and unit into a WarningTimerConfig, for example 30 and SECONDS, before passing
     * it to the controller.
     */
    public Single<WarningTimerResult> setWarningTimer(long value, TimeUnit unit) {
        if(this.isUnavailable())
            return null;
        return controller.setWarningTimer(new WarningTimerConfig(value, unit));
    }

    public Single<RkeResponse> sendRkeCommand(RkeCommand rkeCommand) {
        if(this.isUnavailable())
            return null;
        return controller.sendRKECommand(rkeCommand);
    }

    /**
     * Unlike most methods here, unavailability yields a Single that emits ACCESS_DENIED, so
     * subscribers always get a result.
     */
    public Single<OpenSessionResult> openSession(String sessionId) {
        if(this.isUnavailable())
            return Single.just(OpenSessionResult.ACCESS_DENIED);
        return controller.openSession(sessionId);
    }

    /**
     * Uses the context passed to this call, not the stored one, to build the notification
     * controller from the given body and title.
     */
    public Single<CommunicationController.StartResultContainer> startCommunication(String clientToken, Context context, String messageBody, String messageTitle) {
        if(this.isUnavailable())
            return null;
        return controller.start(clientToken, new AdvertisingNotificationController(context, messageBody, messageTitle));
    }

    public Single<Boolean> ignoreNfcMessages(boolean ignore) {
        if(this.isUnavailable())
            return null;
        return controller.ignoreNfcMessages(ignore);
    }

    /**
     * Must be called before init and before any business call, or isUnavailable stays true.
     */
    public void setAuthController(RNUserAuthenticationController authController) {
        this.authController = authController;
    }

    public void setLogSink(LogEventBridge eventBridge) {
        this.logSink = eventBridge;
    }

    /**
     * The boolean reports only whether the message was handed to the controller, not how the
     * controller handled it.
     */
    public boolean onNotificationReceived(PushMessage message) {
        if(this.isUnavailable())
            return false;

        controller.onNotificationReceive(message);
        return true;
    }

    /**
     * Sends the options fixed in configureAnsback; it depends on init having completed, because
     * that is where ansbackController is assigned.
     */
    public Single<RkeResponse> startAnsback() {
        if (this.isUnavailable())
            return null;

        return ansbackController.startAnsback(ansbackOptions);
    }

    /**
     * Splits the PIN text into its length and its numeric value, so leading zeros survive only
     * through the length.
     */
    public Single<PinResponse> sendPin(String pin) {
        if(this.isUnavailable()) return null;
        // For "0042" this builds PinInput(4, 42). Text that is not a decimal integer throws
        // NumberFormatException, and a null pin throws NullPointerException, before the controller
        // is called.
        return controller.sendPin(new PinInput(pin.length(), Integer.valueOf(pin)));
    }

    public Single<Boolean> ignoreNfcMessagesWhenLocked(boolean ignore) {
        if(this.isUnavailable())
            return null;
        return controller.ignoreNfcMessagesWhenLocked(ignore);
    }

    /**
     * Returns true only when the config was built, the manager is available, and both
     * controller.init and the ansback setup finished without throwing.
     */
    public boolean init(MarketConfig marketConfig, String logLevel, Application application) {
        try {
            // The config is built before the availability check, so a missing auth controller
            // still reaches enableOfflineAccess.
            Config config = buildConfig(marketConfig, logLevel, application);

            if (config == null || this.isUnavailable())
                return false;

            // Must run before configureAnsback, which reads the ansback controller from the
            // initialised controller.
            controller.init(config);
            configureAnsback();

            return true;
        } catch (Exception | NoClassDefFoundError e) {
            // Catching NoClassDefFoundError as well as Exception lets a missing SDK class end init
            // with false and a log entry instead of crashing the caller.
            Log.e(
                SdkError.INITIALIZE_FAILED.toString(),
                    SdkError.describe(SdkError.INITIALIZE_FAILED, e));
            return false;
        }
    }

    /**
     * Null when unavailable; otherwise the controller's stream of car status updates.
     */
    public Flowable<CarStatus> getCarStatusStream() {
        if(this.isUnavailable())
            return null;

        return controller.carStatusReceived();
    }

    /**
     * Unavailability yields a Single emitting false rather than null.
     */
    public Single<Boolean> updateClientDevice(String clientToken) {
        if(this.isUnavailable())
            return Single.just(false);
        return controller.updateClientDevice(clientToken);
    }

    /**
     * Like updateClientDevice, unavailability yields Single.just(false), so subscribers see a
     * failed close rather than a null reference.
     */
    public Single<Boolean> closeSession() {
        if(this.isUnavailable())
            return Single.just(false);
        return controller.closeSession();
    }

    /**
     * Null when unavailable; subscribers otherwise receive connection state changes from the
     * controller.
     */
    public Flowable<ConnectionEvent> getConnectionEvents() {
        if (this.isUnavailable())
            return null;

        return controller.connectionStateChanged();
    }

    /**
     * Errors arrive as integer codes in a Flowable; null is returned when unavailable.
     */
    public Flowable<Integer> getErrors() {
        if (this.isUnavailable())
            return null;

        return controller.errors();
    }

    /**
     * Null when unavailable; otherwise the NFC acknowledgement stream.
     */
    public Flowable<NfcAcknowledge> getNfcStatus() {
        if (this.isUnavailable())
            return null;

        return controller.nfcStatusResponse();
    }

    /**
     * Null when unavailable; otherwise the controller's token Single with logging attached to its
     * end and disposal.
     */
    public Single<String> getSessionToken() {
        if (this.isUnavailable())
            return null;

        // Both hooks log at error level. doOnTerminate fires on success and on error alike, so
        // every completed token request writes an error-level entry.
        return controller.getSessionToken()
            .doOnTerminate(() ->
                Log.e("User Authentication", "Terminated from get session token.")
            )
            .doOnDispose(() ->
                Log.e("User Authentication", "Disposed from get session token.")
            );
    }

    /**
     * Returns the field without the availability check, so it may be null before
     * setAuthController.
     */
    public RNUserAuthenticationController getAuthController() {
        return authController;
    }

    /**
     * Null when unavailable; otherwise the stored timer as a WarningTimerConfig.
     */
    public Single<WarningTimerConfig> getWarningTimer() {
        if (this.isUnavailable())
            return null;

        return controller.getWarningTimer();
    }

    /**
     * Null when unavailable; otherwise the current ignore-NFC setting.
     */
    public Single<Boolean> isIgnoreNfcMessages() {
        if (this.isUnavailable())
            return null;

        return controller.isIgnoreNfcMessages();
    }

    /**
     * Null when unavailable; otherwise the current setting for ignoring NFC messages while locked.
     */
    public Single<Boolean> isIgnoreNfcMessagesWhenLocked() {
        if (this.isUnavailable())
            return null;

        return controller.isIgnoreNfcMessagesWhenLocked();
    }

    /**
     * Returns false both when unavailable and when the controller reports no open session; the two
     * cases cannot be told apart.
     */
    public boolean isSessionOpened() {
        if (this.isUnavailable())
            return false;

        return controller.isSessionOpened();
    }

    /**
     * Null when unavailable; otherwise a stream of dismissal flags for PIN input.
     */
    public Flowable<Boolean> observePinInputDismissed() {
        if (this.isUnavailable())
            return null;

        return controller.pinInputDismissed();
    }

    /**
     * Null when unavailable; each emitted PinSpec describes a PIN request from the controller.
     */
    public Flowable<PinSpec> observePinInputRequired() {
        if (this.isUnavailable())
            return null;

        return controller.pinInputRequired();
    }

    /**
     * Unavailability yields Single.just(false) rather than null.
     */
    public Single<Boolean> stop() {
        if (this.isUnavailable())
            return Single.just(false);

        return controller.stop();
    }

    /**
     * Null when unavailable; otherwise the vehicle warning status stream.
     */
    public Flowable<VehicleWarningStatus> observeVehicleWarnings() {
        if (this.isUnavailable())
            return null;

        return controller.vehicleWarnings();
    }

    /**
     * Null when unavailable; each emission is a whole list of virtual keys.
     */
    public Flowable<List<VirtualKey>> observeVirtualKeys() {
        if (this.isUnavailable())
            return null;

        return controller.virtualKeys();
    }
}
