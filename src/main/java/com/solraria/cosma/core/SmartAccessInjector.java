/*
 * Each public static method writes one collaborator straight into the matching field of a
 * SmartAccess instance, so those fields must be visible from this package. The methods share no
 * state and need no call order. Each one overwrites whatever the field held, performs no checks
 * and stores a null argument as is. A null instance makes the assignment throw
 * NullPointerException.
 */
package com.solraria.cosma.core;

import com.solraria.cosma.core.internal.authentication.TlsAuthenticator;
import com.solraria.cosma.core.internal.rtc.RtcController;
import com.solraria.cosma.core.internal.session.LogoutOperation;
import com.solraria.cosma.core.internal.session.SessionOpener;
import com.solraria.cosma.core.internal.session.SessionTokenGenerator;
import com.solraria.cosma.core.internal.util.PairingDoneObserver;
import com.solraria.cosma.core.internal.virtualkey.VirtualKeyPullScheduler;
import com.solraria.cosma.core.internal.virtualkey.VirtualKeyUseCase;
import com.solraria.cosma.core.clientdevice.UpdateClientDeviceCommand;
import com.solraria.cosma.core.connectable.ConnectableHandler;
import com.solraria.cosma.core.error.ErrorHandler;
import com.solraria.cosma.core.preferences.SharedPreferencesStore;
import com.solraria.cosma.core.rke.RkeCommandUseCase;
import com.solraria.cosma.core.service.ConnectionStateOperation;
import com.solraria.cosma.core.service.StartServiceOperation;
import com.solraria.cosma.core.service.StopServiceOperation;
import com.solraria.cosma.core.tls.TlsReadOperation;
import com.solraria.cosma.core.tls.TlsWriteOperation;
import com.solraria.cosma.core.tlsdata.TlsReadHandler;
import com.solraria.cosma.core.tlsdata.TlsWriteHandler;

import dagger.MembersInjector;

public final class SmartAccessInjector {
    public static void injectRequestCarStatus(SmartAccess instance, TlsWriteOperation requestCarStatus) {
        instance.requestCarStatus = requestCarStatus;
    }

    public static void injectCarStatusReceived(SmartAccess instance, TlsReadOperation carStatusReceived) {
        instance.carStatusReceived = carStatusReceived;
    }

    /**
     * Stop and start are separate fields of separate types, so each must be injected on its own.
     */
    public static void injectStopUsecase(SmartAccess instance, StopServiceOperation stopUsecase) {
        instance.stopUsecase = stopUsecase;
    }

    public static void injectStartUsecase(SmartAccess instance, StartServiceOperation startUsecase) {
        instance.startUsecase = startUsecase;
    }

    public static void injectConnectionStateChanged(SmartAccess instance, ConnectionStateOperation connectionStateChanged) {
        instance.connectionStateChanged = connectionStateChanged;
    }

    public static void injectErrorHandler(SmartAccess instance, ErrorHandler errorHandler) {
        instance.errorHandler = errorHandler;
    }

    public static void injectUpdateClientDevice(SmartAccess instance, UpdateClientDeviceCommand updateClientDevice) {
        instance.updateClientDevice = updateClientDevice;
    }

    /**
     * The field named pushMessageReceived holds a ConnectableHandler, so trace its uses by this
     * type rather than by its name.
     */
    public static void injectPushMessageReceived(SmartAccess instance, ConnectableHandler pushMessageReceived) {
        instance.pushMessageReceived = pushMessageReceived;
    }

    /**
     * These handlers are distinct from the TlsWriteOperation and TlsReadOperation set by the first
     * two methods. Both pairs live side by side on the instance.
     */
    public static void injectWriteData(SmartAccess instance, TlsWriteHandler writeData) {
        instance.writeData = writeData;
    }

    public static void injectDataReceived(SmartAccess instance, TlsReadHandler dataReceived) {
        instance.dataReceived = dataReceived;
    }

    /**
     * The store passed here is kept under the field name sensitivePreferences, and nothing here
     * distinguishes it from any other SharedPreferencesStore.
     */
    public static void injectSensitivePreferences(SmartAccess instance, SharedPreferencesStore sensitivePreferences) {
        instance.sensitivePreferences = sensitivePreferences;
    }

    public static void injectSendCommand(SmartAccess instance, RkeCommandUseCase sendCommand) {
        instance.sendCommand = sendCommand;
    }

    /**
     * Despite its name, tlsAlertManager is typed as a TlsAuthenticator.
     */
    public static void injectTlsAlertManager(SmartAccess instance, TlsAuthenticator tlsAlertManager) {
        instance.tlsAlertManager = tlsAlertManager;
    }

    public static void injectRtcController(SmartAccess instance, RtcController rtcController) {
        instance.rtcController = rtcController;
    }

    /**
     * getSessionToken is a field holding a SessionTokenGenerator, not a method, despite its
     * verb-style name.
     */
    public static void injectGetSessionToken(SmartAccess instance, SessionTokenGenerator getSessionToken) {
        instance.getSessionToken = getSessionToken;
    }

    public static void injectOpenSession(SmartAccess instance, SessionOpener openSession) {
        instance.openSession = openSession;
    }

    /**
     * The closeSession field takes a LogoutOperation, the counterpart of the SessionOpener set by
     * injectOpenSession.
     */
    public static void injectCloseSession(SmartAccess instance, LogoutOperation closeSession) {
        instance.closeSession = closeSession;
    }

    public static void injectPairingDoneObserver(SmartAccess instance, PairingDoneObserver pairingDoneObserver) {
        instance.pairingDoneObserver = pairingDoneObserver;
    }

    /**
     * The virtual-key scheduler and use case are set by two separate methods, and setting one does
     * not set the other.
     */
    public static void injectPullingVirtualKeysController(SmartAccess instance, VirtualKeyPullScheduler pullingVirtualKeysController) {
        instance.pullingVirtualKeysController = pullingVirtualKeysController;
    }

    public static void injectVirtualKeys(SmartAccess instance, VirtualKeyUseCase virtualKeys) {
        instance.virtualKeys = virtualKeys;
    }
}
