/*
 * Bridges the Cosma Honda SDK manager to React Native in two styles. One-shot operations resolve
 * or reject a Promise, while the stream methods (car status, connection, errors, NFC, PIN required
 * and dismissed, vehicle warnings, virtual keys) subscribe and forward each item as an event
 * through the shared emitter. Each stream keeps its Disposable in a field: calling the method
 * again disposes the old subscription first, and onCatalystInstanceDestroy disposes all eight. A
 * stream failure goes out under the same event name with an errorMessage key instead of value, so
 * JS listeners tell data from errors by key. initialize sets the log sink and the auth controller
 * on the manager before calling its init.
 */
package com.elsaria;

import android.annotation.SuppressLint;
import android.app.Application;

import com.solraria.cosma.core.push.PushAction;
import com.solraria.cosma.core.push.PushMessage;
import com.solraria.cosma.honda.vehiclewarning.MarketConfig;
import com.solraria.kaas.logging.Plop;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.elsaria.common.Disposables;
import com.elsaria.common.SdkError;
import com.elsaria.controller.RNUserAuthenticationController;
import com.elsaria.events.CosmaEventEmitter;
import com.elsaria.logging.LogEventBridge;
import com.elsaria.mapping.CarStatusMapper;
import com.elsaria.mapping.ConnectionEventMapper;
import com.elsaria.mapping.NfcAcknowledgeMapper;
import com.elsaria.mapping.PinResponseMapper;
import com.elsaria.mapping.RkeCommandParser;
import com.elsaria.mapping.RkeResponseMapper;
import com.elsaria.mapping.StartResultMapper;
import com.elsaria.mapping.VehicleWarningMapper;
import com.elsaria.mapping.VirtualKeyMapper;
import com.elsaria.mapping.WarningTimerResultMapper;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * Lint for ignored subscribe results is suppressed because the one-shot promise calls drop their
 * Disposable; only stream subscriptions are stored.
 */
@SuppressLint("CheckResult")
public class RNCosmaHondaController extends BaseController {

    private static final String MODULE_NAME = "RNCosmaHondaController";

    private ReactApplicationContext context;
    /**
     * One Disposable per event stream. Each is replaced whenever its subscribe method runs again
     * and disposed when the React instance is torn down.
     */
    private Disposable disposableConnectionStatus;
    private Disposable disposableVirtualKeys;
    private Disposable disposablePinRequired;
    private Disposable disposablePinDismissed;
    private Disposable disposableCarStatus;
    private Disposable disposableNfc;
    private Disposable disposableWarnings;
    private Disposable disposableError;
    /**
     * Application handed to the manager's init, kept separately from the React context.
     */
    private Application applicationMain;


    public RNCosmaHondaController(ReactApplicationContext reactContext, Application applicationMain) {
        super(reactContext);
        this.context = getReactApplicationContext();
        this.applicationMain = applicationMain;

    }

    private void initRNLogger() {
        // SDK log output is routed into the React event emitter by installing this bridge as the
        // manager's log sink.
        LogEventBridge logEventBridge = new LogEventBridge(rnCosmaHondaEventEmitter);
        getSdkManager().setLogSink(logEventBridge);
    }

    /**
     * A new auth controller is built on each call, carries the notification title and text, and is
     * stored on the manager; UserAuthenticationActivity later reads it back from the manager to
     * report the lock-screen result.
     */
    private void initUserAuthController(String userAuthNotificationTitle, String userAuthNotificationText) {
        RNUserAuthenticationController rnUserAuthenticationController = new RNUserAuthenticationController(getReactApplicationContext());
        rnUserAuthenticationController.setUserAuthNotificationTitle(userAuthNotificationTitle);
        rnUserAuthenticationController.setUserAuthNotificationMsg(userAuthNotificationText);
        getSdkManager().setAuthController(rnUserAuthenticationController);
    }

    @ReactMethod
    public void carStatus() {
        // Disposing first means a repeated call leaves one active subscription, so each status is
        // emitted once rather than once per call.
        Disposables.dispose(disposableCarStatus);
        disposableCarStatus = getSdkManager().getCarStatusStream().subscribe(
                carStatus -> {
                    WritableMap params = Arguments.createMap();
                    // The status is converted to a nested map under value; the error branch below
                    // reuses the same event name with errorMessage.
                    params.putMap("value", CarStatusMapper.convertCarStatus(carStatus));
                    rnCosmaHondaEventEmitter.emit(CosmaEventEmitter.EventType.CAR_STATUS_EVENT.getName(), params);
                },
                throwable -> {
                    WritableMap params = Arguments.createMap();
                    params.putString("errorMessage", SdkError.describe(SdkError.CAR_STATUS_FAILED, throwable));
                    rnCosmaHondaEventEmitter.emit(CosmaEventEmitter.EventType.CAR_STATUS_EVENT.getName(), params);
                });


    }

    @ReactMethod
    public void closeSession(Promise promise) {
        // Resolves with the close result exactly as emitted, or rejects with CLOSE_SESSION_FAILED.
        getSdkManager().closeSession()
                .subscribe(b -> promise.resolve(b), throwable -> reject(SdkError.CLOSE_SESSION_FAILED, throwable, promise));
    }

    @ReactMethod
    public void connectionStatus() {
        // Same dispose-then-resubscribe pattern as carStatus.
        Disposables.dispose(disposableConnectionStatus);
        disposableConnectionStatus = getSdkManager()
                .getConnectionEvents().subscribe(
                        connectionEvent -> {
                            WritableMap params = Arguments.createMap();
                            // Connection events are mapped to a string rather than a map, so JS
                            // reads value as text here.
                            params.putString("value", ConnectionEventMapper.convertConnectionEvent(connectionEvent));
                            rnCosmaHondaEventEmitter.emit(CosmaEventEmitter.EventType.CONNECTION_STATUS_EVENT.getName(), params);
                        },
                        throwable -> {
                            WritableMap params = Arguments.createMap();
                            params.putString("errorMessage", SdkError.describe(SdkError.CONNECTION_STATUS_EVENT_FAILED, throwable));
                            rnCosmaHondaEventEmitter.emit(CosmaEventEmitter.EventType.CONNECTION_STATUS_EVENT.getName(), params);
                        });
    }

    @ReactMethod
    public void error() {
        // Same dispose-then-resubscribe pattern; only the latest subscription delivers error
        // codes.
        Disposables.dispose(disposableError);
        disposableError = getSdkManager()
                .getErrors().subscribe(
                        errorCode -> {
                            WritableMap params = Arguments.createMap();
                            // The SDK error code is forwarded as a raw int under value, with no
                            // mapping.
                            params.putInt("value", errorCode);
                            rnCosmaHondaEventEmitter.emit(CosmaEventEmitter.EventType.ERROR_EVENT.getName(), params);
                        },
                        throwable -> {
                            WritableMap params = Arguments.createMap();
                            params.putString("errorMessage", SdkError.describe(SdkError.ERROR_EVENT_FAILED, throwable));
                            rnCosmaHondaEventEmitter.emit(CosmaEventEmitter.EventType.ERROR_EVENT.getName(), params);
                        });
    }



    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        Disposables.dispose(disposableConnectionStatus);
        Disposables.dispose(disposableVirtualKeys);
        Disposables.dispose(disposablePinRequired);
        Disposables.dispose(disposablePinDismissed);
        Disposables.dispose(disposableCarStatus);
        Disposables.dispose(disposableNfc);
        Disposables.dispose(disposableWarnings);
        Disposables.dispose(disposableError);
    }

    /**
     * Public so other bridge code can reach the same manager lookup; the React context stored in
     * the constructor is used for every call.
     */
    public CosmaHondaManager getSdkManager() {
        return CosmaHondaManager.getInstance(context);
    }

    @ReactMethod
    public void getSessionToken(Promise promise) {
        // Any failure of the token stream, not only a missing token, is reported as
        // SESSION_TOKEN_NULL.
        getSdkManager().getSessionToken().subscribe(
                s -> {
                        promise.resolve(s);
                },
                throwable ->
                        reject(SdkError.SESSION_TOKEN_NULL, throwable, promise));
    }



    @ReactMethod
    public void getWarningTimer(Promise promise) {
        // The timer value is turned into a string before resolving, so JS receives text such as
        // "30" rather than a number.
        getSdkManager()
                .getWarningTimer().subscribe(
                        warningTimerConfig ->
                                promise.resolve(String.valueOf(warningTimerConfig.getTimerValue())),
                        throwable ->
                                reject(SdkError.GET_WARNING_TIMER_FAILED, throwable, promise));
    }

    @ReactMethod
    public void ignoreNFCMessages(boolean ignore, Promise promise) {
        // Resolves with the value the SDK emits after applying the flag.
        getSdkManager().ignoreNfcMessages(ignore)
                .subscribe(b -> promise.resolve(b), throwable -> reject(SdkError.IGNORE_NFC_MESSAGES_FAILED, throwable, promise));
    }

    @ReactMethod
    public void ignoreNfcMessagesWhenLocked(boolean ignore, Promise promise) {
        // Same as ignoreNFCMessages but for the locked-vehicle case, with its own error code.
        getSdkManager().ignoreNfcMessagesWhenLocked(ignore)
                .subscribe(b -> promise.resolve(b), throwable ->
                        reject(SdkError.IGNORE_NFC_MESSAGES_WHEN_LOCKED_FAILED, throwable, promise));
    }



    @ReactMethod
    public void initialize(String marketConfig, String appId, String userAuthNotificationTitle, String userAuthNotificationText, Promise promise) {
        // Only IllegalArgumentException is caught; MarketConfig.valueOf throws it when the market
        // name matches no constant exactly, case included. Other exceptions are not turned into a
        // rejection here.
        try {
            // The log sink and the auth controller are set on the manager before init is called,
            // so both are in place from the start of init.
            initRNLogger();
            initUserAuthController(userAuthNotificationTitle,userAuthNotificationText);
            // The promise resolves with init's return value directly.
            promise.resolve(getSdkManager().init(MarketConfig.valueOf(marketConfig), appId,applicationMain));
        } catch (IllegalArgumentException throwable) {
            reject(SdkError.INITIALIZE_FAILED, throwable, promise);
        }
    }




    @ReactMethod
    public void isIgnoreNFCMessages(Promise promise) {
        // Reads the flag set by ignoreNFCMessages; failures reject with
        // IS_IGNORE_NFC_MESSAGES_FAILED.
        getSdkManager().isIgnoreNfcMessages()
                .subscribe(b -> promise.resolve(b), throwable ->
                        reject(SdkError.IS_IGNORE_NFC_MESSAGES_FAILED, throwable, promise));
    }

    @ReactMethod
    public void isIgnoreNfcMessagesWhenLocked(Promise promise) {
        getSdkManager().isIgnoreNfcMessagesWhenLocked()
                .subscribe(b -> promise.resolve(b), throwable ->
                        reject(SdkError.IS_IGNORE_NFC_MESSAGES_WHEN_LOCKED_FAILED, throwable, promise));
    }

    @ReactMethod
    public void isSessionOpened(Promise promise) {
        // A synchronous call, so the try turns any exception into a rejection instead of letting
        // it escape the bridge method.
        try {
            promise.resolve(getSdkManager().isSessionOpened());
        } catch (Exception throwable) {
            reject(SdkError.IS_SESSION_OPENED_FAILED, throwable, promise);
        }
    }


    @ReactMethod
    public void nfc() {
        Disposables.dispose(disposableNfc);
        // Same dispose-then-resubscribe pattern; each acknowledgement is converted to a map under
        // value.
        disposableNfc = getSdkManager().getNfcStatus().subscribe(
                nfcAcknowledgement -> {
                    WritableMap params = Arguments.createMap();
                    params.putMap("value", NfcAcknowledgeMapper.convertNfcAcknowledge(nfcAcknowledgement));
                    rnCosmaHondaEventEmitter.emit(CosmaEventEmitter.EventType.NFC_EVENT.getName(), params);
                },
                throwable -> {
                    WritableMap params = Arguments.createMap();
                    params.putString("errorMessage", SdkError.describe(SdkError.NFC_STATUS_RESPONSE_FAILED, throwable));
                    rnCosmaHondaEventEmitter.emit(CosmaEventEmitter.EventType.NFC_EVENT.getName(), params);
                });

    }

    @ReactMethod
    public void onPushMessageReceived(Promise promise) {
        try {
            // JS passes no payload: each call builds a new PushMessage whose action is set to
            // SYNCHRONISATION and hands it to the manager.
            PushMessage pushMessage = new PushMessage();
            pushMessage.setMessageAction(PushAction.SYNCHRONISATION);
            promise.resolve(getSdkManager().onNotificationReceived(pushMessage));
        } catch (Exception throwable) {
            reject(SdkError.PROVIDING_PUSH_MESSAGE_FAILED, throwable, promise);
        }

    }

    @ReactMethod
    public void openSession(String accessDeviceToken, Promise promise) {
        // A null token is rejected up front with a null cause, so the SDK is never called with it.
        if (accessDeviceToken == null) {
            reject(SdkError.ACCESS_DEVICE_TOKEN_NULL, null, promise);
            return;
        }
        // The try covers exceptions thrown while building the request; errors raised inside the
        // stream reach the subscribe error handler, and both report OPEN_SESSION_FAILED.
        try {
            // Only the success flag of the result reaches JS, as a boolean.
            getSdkManager().openSession(accessDeviceToken).subscribe(openSessionResult -> promise.resolve(openSessionResult.isSuccessful()), throwable -> reject(SdkError.OPEN_SESSION_FAILED, throwable, promise));
        } catch (Exception throwable) {
            reject(SdkError.OPEN_SESSION_FAILED, throwable, promise);
        }
    }

    @ReactMethod
    public void pinInputDismissed() {
        // Same dispose-then-resubscribe pattern as the other streams.
        Disposables.dispose(disposablePinDismissed);
        disposablePinDismissed = getSdkManager().observePinInputDismissed().subscribe(
                dismissed -> {
                    WritableMap params = Arguments.createMap();
                    // The dismissed value is sent as a string, e.g. true becomes "true".
                    params.putString("value", String.valueOf(dismissed));
                    rnCosmaHondaEventEmitter.emit(CosmaEventEmitter.EventType.PIN_INPUT_DISMISS_EVENT.getName(), params);
                },
                throwable -> {
                    WritableMap params = Arguments.createMap();
                    params.putString("errorMessage", SdkError.describe(SdkError.PIN_INPUT_DISMISSED_EVENT_FAILED, throwable));
                    rnCosmaHondaEventEmitter.emit(CosmaEventEmitter.EventType.PIN_INPUT_DISMISS_EVENT.getName(), params);
                });
    }

    @ReactMethod
    public void pinInputRequired() {
        Disposables.dispose(disposablePinRequired);
        disposablePinRequired = getSdkManager().observePinInputRequired().subscribe(
                pinSpec -> {
                    WritableMap params = Arguments.createMap();
                    // Only the number of digits from the PIN spec is forwarded, as a string, e.g.
                    // 4 becomes "4".
                    params.putString("value", String.valueOf(pinSpec.getNumberOfDigits()));
                    rnCosmaHondaEventEmitter.emit(CosmaEventEmitter.EventType.PIN_INPUT_REQUIRED_EVENT.getName(), params);
                },
                throwable -> {
                    WritableMap params = Arguments.createMap();
                    params.putString("errorMessage", SdkError.describe(SdkError.PIN_INPUT_REQUIRED_EVENT_FAILED, throwable));
                    rnCosmaHondaEventEmitter.emit(CosmaEventEmitter.EventType.PIN_INPUT_REQUIRED_EVENT.getName(), params);
                });
    }

    @ReactMethod
    public void sendPin(String pin, Promise promise) {
        // A null PIN is rejected before the SDK is reached, with no cause attached.
        if (pin == null) {
            reject(SdkError.PIN_NULL, null, promise);
            return;
        }
        try {
            getSdkManager().sendPin(pin).subscribe(pinResponse ->
                            promise.resolve(PinResponseMapper.convertPinResponse(pinResponse)),
                    throwable -> reject(SdkError.SEND_PIN_FAILED, throwable, promise));
        } catch (Exception throwable) {
            reject(SdkError.SEND_PIN_FAILED, throwable, promise);
        }
    }

      @ReactMethod
      public void sendRKECommand(String rkeCommand, Promise promise) {
          // A null command is rejected before parsing, so the parser never sees null.
          if (rkeCommand == null) {
              reject(SdkError.RKECOMMAND_NULL, null, promise);
              return;
          }
          try {
              // Parsing happens inside the try, so a command string the parser cannot handle
              // rejects with RKECOMMAND_FAILED, just like a failed send.
              getSdkManager().sendRkeCommand(RkeCommandParser.parseRkeCommand(rkeCommand)).subscribe(
                      rkeResponse ->
                              promise.resolve(RkeResponseMapper.convertRkeResponse(rkeResponse)),
                      throwable -> reject(SdkError.RKECOMMAND_FAILED, throwable, promise));
          } catch (Exception e) {
              reject(SdkError.RKECOMMAND_FAILED, e, promise);
          }
      }

    @ReactMethod
    public void setWarningTimer(String warningTimerTime, String warningTimerTimeUnit, Promise promise) {
        try {
            // Parsing runs inside the try: "5" with "MINUTES" builds a five-minute request, while
            // "5m" or "minutes" throws (TimeUnit.valueOf is case-sensitive) and rejects with
            // SET_WARNING_TIMER_FAILED.
            getSdkManager()
                    .setWarningTimer(Long.parseLong(warningTimerTime), TimeUnit.valueOf(warningTimerTimeUnit)).subscribe(
                    warningTimerResult -> promise.resolve(WarningTimerResultMapper.convertWarningTimerResult(warningTimerResult)),
                    throwable -> reject(SdkError.SET_WARNING_TIMER_FAILED, throwable, promise));
        } catch (Exception throwable) {
            reject(SdkError.SET_WARNING_TIMER_FAILED, throwable, promise);
        }
    }

    @ReactMethod
    public void start(String appId, String deviceName, String appName, Promise promise) {
        // The React application context is passed as the Android context; any failure is reported
        // as START_ADVERTISING_FAILED.
        getSdkManager()
                .startCommunication(appId, getReactApplicationContext(), deviceName, appName)
                .subscribe(startResultContainer ->
                        promise.resolve(StartResultMapper.convertStartResults(startResultContainer)), throwable -> reject(SdkError.START_ADVERTISING_FAILED, throwable, promise));
    }

    @ReactMethod
    public void stop(Promise promise) {
        // Resolves with the value stop emits, or rejects with STOP_ADVERTISING_FAILED.
        getSdkManager()
                .stop()
                .subscribe(c -> promise.resolve(c), throwable -> reject(SdkError.STOP_ADVERTISING_FAILED, throwable, promise));
    }


    @ReactMethod
    public void updatePushToken(String updatedPushToken, Promise promise) {
        // Unlike the other calls, subscribeOn moves the subscription onto RxJava's io scheduler,
        // so the promise may be settled from an io thread.
        getSdkManager()
                .updateClientDevice(updatedPushToken)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(
                        success ->
                                promise.resolve(success),
                        throwable ->
                                reject(SdkError.UPDATE_PUSH_TOKEN_FAILED, throwable, promise));
    }

    @ReactMethod
    public void vehicleWarnings() {
        Plop.d("Subscribe for vehicle warnings.");
        // Same dispose-then-resubscribe pattern; the debug logs mark the subscription and each
        // emission.
        Disposables.dispose(disposableWarnings);
        disposableWarnings = getSdkManager().observeVehicleWarnings().subscribe(
                vehicleWarningStatus -> {
                    Plop.d("Emit new vehicle warning status.");
                    WritableMap params = Arguments.createMap();
                    // Each warning status is converted to a map under value.
                    params.putMap("value", VehicleWarningMapper.convertVehicleWarningStatus(vehicleWarningStatus));
                    rnCosmaHondaEventEmitter.emit(CosmaEventEmitter.EventType.VEHICLE_WARNINGS_EVENT.getName(), params);
                },
                throwable -> {
                    WritableMap params = Arguments.createMap();
                    params.putString("errorMessage", SdkError.describe(SdkError.VEHICLE_WARNINGS_FAILED, throwable));
                    rnCosmaHondaEventEmitter.emit(CosmaEventEmitter.EventType.VEHICLE_WARNINGS_EVENT.getName(), params);
                });
    }

    @ReactMethod
    public void virtualKeys() {
        Disposables.dispose(disposableVirtualKeys);
        // Same dispose-then-resubscribe pattern, but each emitted list is checked before anything
        // is sent.
        disposableVirtualKeys = getSdkManager().observeVirtualKeys().subscribe(
                virtualKeys -> {
                    WritableMap params = Arguments.createMap();
                    SdkError error;
                    // Three outcomes share one event: a null list sends errorMessage for
                    // VIRTUAL_KEYS_NULL, an empty list sends errorMessage for VIRTUAL_KEYS_EMPTY,
                    // and a non-empty list sends the converted array under value. An empty key
                    // list therefore reaches JS as an error, not as an empty array.
                    if (virtualKeys == null) {
                        error = SdkError.VIRTUAL_KEYS_NULL;
                        params.putString("errorMessage", SdkError.describe(error, null));
                    } else if (!virtualKeys.isEmpty()) {
                        params.putArray("value", VirtualKeyMapper.convertVirtualKeys(virtualKeys));
                    } else {
                        error = SdkError.VIRTUAL_KEYS_EMPTY;
                        params.putString("errorMessage", SdkError.describe(error, null));
                    }
                    rnCosmaHondaEventEmitter.emit(CosmaEventEmitter.EventType.VIRTUAL_KEYS_EVENT.getName(), params);
                },
                throwable -> {
                    WritableMap params = Arguments.createMap();
                    // Unlike the other streams, a stream failure sends
                    // SdkError.toErrorCode(throwable) as errorMessage instead of a describe text.
                    params.putString("errorMessage", SdkError.toErrorCode(throwable));
                    rnCosmaHondaEventEmitter.emit(CosmaEventEmitter.EventType.VIRTUAL_KEYS_EVENT.getName(), params);
                });
    }
}
