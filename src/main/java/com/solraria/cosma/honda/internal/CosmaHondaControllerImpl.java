/*
 * Implements CosmaHondaController as a facade: nearly every call goes straight to an injected
 * component, and most go to the SmartAccess instance. The components live in package-private
 * fields that are null until init runs Injector.init and component.inject(this), so a caller must
 * construct the object, call init, and only then use the other methods. closeSession is the only
 * method that handles a missing SmartAccess. start picks the virtual key whose id matches, starts
 * SmartAccess with that key, and then starts the warning controller. stop and clear stop the
 * warning controller again.
 */
package com.solraria.cosma.honda.internal;

import android.content.Context;

import com.solraria.cosma.communication.CommunicationController;
import com.solraria.cosma.communication.notification.NotificationController;
import com.solraria.cosma.core.SmartAccess;
import com.solraria.cosma.core.external.OpenSessionResult;
import com.solraria.cosma.core.external.ReceivedData;
import com.solraria.cosma.core.external.VirtualKey;
import com.solraria.cosma.core.io.RequestResult;
import com.solraria.cosma.core.push.PushMessage;
import com.solraria.cosma.honda.Config;
import com.solraria.cosma.honda.CosmaHondaController;
import com.solraria.cosma.honda.aircondition.ACController;
import com.solraria.cosma.honda.ansback.AnsbackController;
import com.solraria.cosma.honda.buzzer.BuzzerConfig;
import com.solraria.cosma.honda.carstatus.CarStatus;
import com.solraria.cosma.honda.carstatus.vehiclewarning.model.VehicleWarningStatus;
import com.solraria.cosma.honda.connection.ConnectionEvent;
import com.solraria.cosma.honda.guidancedisplay.GuidanceDisplayStatus;
import com.solraria.cosma.honda.internal.aircondition.ACControllerImpl;
import com.solraria.cosma.honda.internal.carstatus.CarStatusController;
import com.solraria.cosma.honda.internal.connectionstate.ConnectionStateController;
import com.solraria.cosma.honda.internal.dagger.CosmaHondaBusinessComponent;
import com.solraria.cosma.honda.internal.dagger.Injector;
import com.solraria.cosma.honda.internal.guidancedisplay.GuidanceDisplayStatusController;
import com.solraria.cosma.honda.internal.nfc.IgnoreNfcSettingController;
import com.solraria.cosma.honda.internal.nfc.NfcBuzzerValueController;
import com.solraria.cosma.honda.internal.nfc.NfcMessageBuilder;
import com.solraria.cosma.honda.internal.nfc.NfcResponseController;
import com.solraria.cosma.honda.internal.pin.PinRequestExecutor;
import com.solraria.cosma.honda.internal.remotecharge.RemoteChargeControllerImpl;
import com.solraria.cosma.honda.internal.rke.AnsbackControllerImpl;
import com.solraria.cosma.honda.internal.rke.RkeCommandExecutor;
import com.solraria.cosma.honda.internal.rke.RkeInfoControllerImpl;
import com.solraria.cosma.honda.internal.vehiclewarning.WarningController;
import com.solraria.cosma.honda.nfc.NfcAcknowledge;
import com.solraria.cosma.honda.pin.PinInput;
import com.solraria.cosma.honda.pin.PinResponse;
import com.solraria.cosma.honda.pin.PinSpec;
import com.solraria.cosma.honda.rke.RkeCommand;
import com.solraria.cosma.honda.rke.RkeInfoController;
import com.solraria.cosma.honda.rke.RkeResponse;
import com.solraria.cosma.honda.vehiclewarning.WarningTimerConfig;
import com.solraria.cosma.honda.vehiclewarning.WarningTimerResult;

import io.reactivex.Flowable;
import io.reactivex.Single;

import com.solraria.kaas.logging.Plop;

import java.util.List;

public class CosmaHondaControllerImpl implements CosmaHondaController {

    // Car status
    private static final byte REQUEST_CAR_STATUS_RIGHT_INDEX = 0x1B;
    /**
     * Used only when init passes it to Injector.init.
     */
    private final Context context;

    // component classes
    //noinspection WeakerAccess
    /* package */ ACControllerImpl acController;
    //noinspection WeakerAccess
    /* package */ AnsbackControllerImpl ansbackController;
    //noinspection WeakerAccess
    /* package */ CarStatusController carStatusController;
    //noinspection WeakerAccess
    /* package */ ConnectionStateController connectionStateController;
    //noinspection WeakerAccess
    /* package */ GuidanceDisplayStatusController guidanceDisplayStatusController;
    //noinspection WeakerAccess
    /* package */ IgnoreNfcSettingController ignoreNfcSettingController;
    //noinspection WeakerAccess
    /* package */ NfcBuzzerValueController nfcBuzzerValueController;
    //noinspection WeakerAccess
    /* package */ NfcMessageBuilder nfcMessageBuilder;
    //noinspection WeakerAccess
    /* package */ NfcResponseController nfcResponseController;
    //noinspection WeakerAccess
    /* package */ PinRequestExecutor pinRequestExecutor;
    //noinspection WeakerAccess
    /* package */ RemoteChargeControllerImpl remoteChargeController;
    //noinspection WeakerAccess
    /* package */ RkeCommandExecutor rkeCommandExecutor;
    //noinspection WeakerAccess
    /* package */ RkeInfoControllerImpl rkeInfoController;
    //noinspection WeakerAccess
    /* package */ SmartAccess smartAccessController;
    //noinspection WeakerAccess
    /* package */ WarningController warningController;

    /**
     * Only stores the context; no component is available until init has been called.
     */
    public CosmaHondaControllerImpl(Context context) {
        this.context = context;
    }

    /**
     * Like most methods here, this reads an injected field directly, so calling it before init
     * throws a NullPointerException.
     */
    @Override
    public Flowable<CarStatus> carStatusReceived() {
        return carStatusController.carStatusReceived();
    }

    @Override
    public void clear() throws IllegalAccessException {
        // SmartAccess is cleared first; if that call throws IllegalAccessException,
        // warningController.stop() is skipped and the warning controller keeps running.
        smartAccessController.clear();
        warningController.stop();
    }

    @Override
    public Single<Boolean> closeSession() {
        // Returns false instead of throwing when SmartAccess has not been injected yet.
        return smartAccessController == null ? Single.just(false) : smartAccessController.closeSession();
    }

    @Override
    public Flowable<ConnectionEvent> connectionStateChanged() {
        return connectionStateController.connectionStateChanged();
    }

    public Flowable<ReceivedData> dataReceived() {
        return smartAccessController.dataReceived();
    }

    @Override
    public Flowable<Integer> errors() {
        return smartAccessController.errors();
    }

    @Override
    public ACController getACController() {
        return acController;
    }

    @Override
    public AnsbackController getAnsbackController() {
        return ansbackController;
    }

    @Override
    public Single<BuzzerConfig> getBuzzerConfig() {
        return nfcBuzzerValueController.getBuzzerConfig();
    }

    @Override
    public RemoteChargeControllerImpl getRemoteChargeController() {
        return remoteChargeController;
    }

    @Override
    public RkeInfoController getRkeInfoController() {
        return rkeInfoController;
    }

    @Override
    public Single<String> getSessionToken() {
        return smartAccessController.getSessionToken();
    }

    @Override
    public Single<WarningTimerConfig> getWarningTimer() {
        return warningController.getWarningTimer();
    }

    @Override
    public Flowable<GuidanceDisplayStatus> guidanceDisplayStatus() {
        return guidanceDisplayStatusController.guidanceDisplayStatusReceived();
    }

    @Override
    public Single<Boolean> ignoreNfcMessages(boolean ignore) {
        return ignoreNfcSettingController.ignoreNfcMessages(ignore);
    }

    @Override
    public Single<Boolean> ignoreNfcMessagesWhenLocked(boolean ignore) {
        return ignoreNfcSettingController.ignoreNfcMessagesWhenLocked(ignore);
    }

    @Override
    public void init(Config config) {
        // The Injector must be initialised before getComponent is called, and inject must run
        // before the following lines, because they use the fields it fills.
        Injector.init(context, config);

        CosmaHondaBusinessComponent component = Injector.getComponent();
        component.inject(this);

        // The BLE and NFC plugins from the component are put on the config before SmartAccess is
        // initialised with the config's platform settings.
        config.setCommunicationPlugins(component.blePlugin(), component.nfcPlugin());
        smartAccessController.init(config.getPlatformConfig());
        // The warning controller starts here and again after every successful start(); clear() and
        // a successful stop() stop it.
        warningController.start();
        ignoreNfcSettingController.start();
    }

    @Override
    public Single<Boolean> isIgnoreNfcMessages() {
        return ignoreNfcSettingController.isIgnoreNfcMessages();
    }

    @Override
    public Single<Boolean> isIgnoreNfcMessagesWhenLocked() {
        return ignoreNfcSettingController.isIgnoreNfcMessagesWhenLocked();
    }

    @Override
    public boolean isSessionOpened() {
        return smartAccessController.isSessionOpened();
    }

    @Override
    public Flowable<NfcAcknowledge> nfcStatusResponse() {
        return nfcResponseController.nfcStatus();
    }

    @Override
    public void onNotificationReceive(PushMessage pushMessage) {
        smartAccessController.onNotificationReceive(pushMessage);
    }

    @Override
    public Single<OpenSessionResult> openSession(String sessionKey) {
        return smartAccessController.openSession(sessionKey);
    }

    @Override
    public Flowable<Boolean> pinInputDismissed() {
        // Unlike most delegates, the PIN executor takes SmartAccess and the NFC response
        // controller as arguments, so these calls also need init to have run.
        return pinRequestExecutor.pinInputDismissed(smartAccessController, nfcResponseController);
    }

    @Override
    public Flowable<PinSpec> pinInputRequired() {
        return pinRequestExecutor.pinInputRequired(smartAccessController);
    }

    @Override
    public Single<RequestResult> requestCarStatus() {
        // Always sends the same fixed pair of byte arguments, the class constant and 0x01, and
        // takes nothing from the caller.
        return smartAccessController.requestCarStatus(REQUEST_CAR_STATUS_RIGHT_INDEX, (byte) 0x01);
    }

    @Override
    public Single<PinResponse> sendPin(PinInput pin) {
        return pinRequestExecutor.sendPin(pin, smartAccessController);
    }

    @Override
    public Single<RkeResponse> sendRKECommand(RkeCommand command) {
        return rkeCommandExecutor.sendRkeCommand(command);
    }

    @Override
    public Single<Boolean> setBuzzerConfig(BuzzerConfig buzzerConfig) {
        return nfcBuzzerValueController.setBuzzerConfig(buzzerConfig);
    }

    @Override
    public Single<WarningTimerResult> setWarningTimer(WarningTimerConfig warningTimer) {
        return warningController.setWarningTimer(warningTimer);
    }

    /**
     * Uses only the first list that virtualKeys emits, and firstOrError fails the Single if that
     * Flowable completes without emitting; keys are kept when their id equals activeKeyId, so
     * activeKeyId must be non-null; with keys "A" and "B" and activeKeyId "B", SmartAccess starts
     * with [B], and with no match it receives an empty list; the warning controller starts only on
     * success.
     */
    @Override
    public Single<CommunicationController.StartResultContainer> start(String activeKeyId, NotificationController notificationController) {
        // flatten the key list, keep only the key with the given id and start with it
        return smartAccessController.virtualKeys()
                .firstOrError()
                .flattenAsFlowable(keyList -> keyList)
                .filter(virtualKey -> activeKeyId.equals(virtualKey.getId()))
                .toList()
                .flatMap(virtualKeys -> smartAccessController.start(virtualKeys, notificationController, nfcMessageBuilder))
                .doOnSuccess(startResultContainer -> warningController.start());
    }

    @Override
    public Single<Boolean> stop() {
        // The warning controller stops only when SmartAccess stop succeeds, whatever boolean it
        // returns; on an error it keeps running.
        return smartAccessController.stop().doOnSuccess(stopResult -> warningController.stop());
    }

    @Override
    public Single<Boolean> updateClientDevice(String pushToken) {
        return smartAccessController.updateClientDevice(pushToken);
    }

    @Override
    public Flowable<VehicleWarningStatus> vehicleWarnings() {
        return warningController.vehicleWarningStatus();
    }

    @Override
    public Flowable<List<VirtualKey>> virtualKeys() {
        return smartAccessController.virtualKeys();
    }

    public Single<RequestResult> writeData(byte... bytes) {
        return smartAccessController.writeData(bytes);
    }

    /**
     * Side effect of ListPassThroughFunction on the key list: an empty list is logged as an error,
     * the list itself is passed on unchanged.
     */
    static void access$showErrorAndDefault(List<?> keys) {
        // A null list and an empty list both log the same error; the method returns nothing and
        // throws nothing, so the caller carries on in either case.
        if (keys == null || keys.isEmpty()) {
            Plop.e("[Start] No virtual key available.");
        }
    }
}
