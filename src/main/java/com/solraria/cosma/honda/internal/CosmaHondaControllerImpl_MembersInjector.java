/*
 * Fills fifteen non-private fields of an already constructed CosmaHondaControllerImpl, one per
 * dependency. The constructor, or the create entry point, stores one javax.inject Provider per
 * field. Each injectMembers call asks every provider for a value and passes it to the matching
 * static inject method, which does a plain field assignment. Only the providers are held between
 * calls, so one injector can fill any number of controller instances, each at the moment it is
 * injected.
 */
package com.solraria.cosma.honda.internal;

import com.solraria.cosma.core.SmartAccess;
import com.solraria.cosma.honda.internal.aircondition.ACControllerImpl;
import com.solraria.cosma.honda.internal.carstatus.CarStatusController;
import com.solraria.cosma.honda.internal.connectionstate.ConnectionStateController;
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

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CosmaHondaControllerImpl_MembersInjector implements MembersInjector<CosmaHondaControllerImpl> {
    /**
     * Providers are kept instead of resolved values so that values are fetched at injection time.
     * Whether two calls get the same object or a fresh one depends on how each provider is bound.
     */
    private final Provider<ACControllerImpl> acControllerProvider;
    private final Provider<AnsbackControllerImpl> ansbackControllerProvider;
    private final Provider<CarStatusController> carStatusControllerProvider;
    private final Provider<ConnectionStateController> connectionStateControllerProvider;
    private final Provider<GuidanceDisplayStatusController> guidanceDisplayStatusControllerProvider;
    private final Provider<IgnoreNfcSettingController> ignoreNfcSettingControllerProvider;
    private final Provider<NfcBuzzerValueController> nfcBuzzerValueControllerProvider;
    private final Provider<NfcMessageBuilder> nfcMessageBuilderProvider;
    private final Provider<NfcResponseController> nfcResponseControllerProvider;
    private final Provider<PinRequestExecutor> pinRequestExecutorProvider;
    private final Provider<RemoteChargeControllerImpl> remoteChargeControllerProvider;
    private final Provider<RkeCommandExecutor> rkeCommandExecutorProvider;
    private final Provider<RkeInfoControllerImpl> rkeInfoControllerProvider;
    /**
     * The only provider whose field name ends in Controller while its type is the core SmartAccess
     * interface. It feeds the smartAccessController field of the target.
     */
    private final Provider<SmartAccess> smartAccessControllerProvider;
    private final Provider<WarningController> warningControllerProvider;

    /**
     * Stores the providers exactly as given, with no null check. A null provider shows up only
     * later, as a NullPointerException when injectMembers calls get on it, after the fields
     * handled before it have already been assigned.
     */
    public CosmaHondaControllerImpl_MembersInjector(Provider<ACControllerImpl> acControllerProvider, Provider<AnsbackControllerImpl> ansbackControllerProvider, Provider<CarStatusController> carStatusControllerProvider, Provider<ConnectionStateController> connectionStateControllerProvider, Provider<GuidanceDisplayStatusController> guidanceDisplayStatusControllerProvider, Provider<IgnoreNfcSettingController> ignoreNfcSettingControllerProvider, Provider<NfcBuzzerValueController> nfcBuzzerValueControllerProvider, Provider<NfcMessageBuilder> nfcMessageBuilderProvider, Provider<NfcResponseController> nfcResponseControllerProvider, Provider<PinRequestExecutor> pinRequestExecutorProvider, Provider<RemoteChargeControllerImpl> remoteChargeControllerProvider, Provider<RkeCommandExecutor> rkeCommandExecutorProvider, Provider<RkeInfoControllerImpl> rkeInfoControllerProvider, Provider<SmartAccess> smartAccessControllerProvider, Provider<WarningController> warningControllerProvider) {
        this.acControllerProvider = acControllerProvider;
        this.ansbackControllerProvider = ansbackControllerProvider;
        this.carStatusControllerProvider = carStatusControllerProvider;
        this.connectionStateControllerProvider = connectionStateControllerProvider;
        this.guidanceDisplayStatusControllerProvider = guidanceDisplayStatusControllerProvider;
        this.ignoreNfcSettingControllerProvider = ignoreNfcSettingControllerProvider;
        this.nfcBuzzerValueControllerProvider = nfcBuzzerValueControllerProvider;
        this.nfcMessageBuilderProvider = nfcMessageBuilderProvider;
        this.nfcResponseControllerProvider = nfcResponseControllerProvider;
        this.pinRequestExecutorProvider = pinRequestExecutorProvider;
        this.remoteChargeControllerProvider = remoteChargeControllerProvider;
        this.rkeCommandExecutorProvider = rkeCommandExecutorProvider;
        this.rkeInfoControllerProvider = rkeInfoControllerProvider;
        this.smartAccessControllerProvider = smartAccessControllerProvider;
        this.warningControllerProvider = warningControllerProvider;
    }

    /**
     * Static entry point that only forwards to the constructor. Every Provider here has a distinct
     * type argument, so arguments passed in the wrong order fail to compile instead of silently
     * wiring a dependency into the wrong field.
     */
    public static MembersInjector<CosmaHondaControllerImpl> create(Provider<ACControllerImpl> acControllerProvider, Provider<AnsbackControllerImpl> ansbackControllerProvider, Provider<CarStatusController> carStatusControllerProvider, Provider<ConnectionStateController> connectionStateControllerProvider, Provider<GuidanceDisplayStatusController> guidanceDisplayStatusControllerProvider, Provider<IgnoreNfcSettingController> ignoreNfcSettingControllerProvider, Provider<NfcBuzzerValueController> nfcBuzzerValueControllerProvider, Provider<NfcMessageBuilder> nfcMessageBuilderProvider, Provider<NfcResponseController> nfcResponseControllerProvider, Provider<PinRequestExecutor> pinRequestExecutorProvider, Provider<RemoteChargeControllerImpl> remoteChargeControllerProvider, Provider<RkeCommandExecutor> rkeCommandExecutorProvider, Provider<RkeInfoControllerImpl> rkeInfoControllerProvider, Provider<SmartAccess> smartAccessControllerProvider, Provider<WarningController> warningControllerProvider) {
        return new CosmaHondaControllerImpl_MembersInjector(acControllerProvider, ansbackControllerProvider, carStatusControllerProvider, connectionStateControllerProvider, guidanceDisplayStatusControllerProvider, ignoreNfcSettingControllerProvider, nfcBuzzerValueControllerProvider, nfcMessageBuilderProvider, nfcResponseControllerProvider, pinRequestExecutorProvider, remoteChargeControllerProvider, rkeCommandExecutorProvider, rkeInfoControllerProvider, smartAccessControllerProvider, warningControllerProvider);
    }

    /**
     * Each static inject method writes one field of the target directly. This works only while
     * CosmaHondaControllerImpl keeps that field non-private and in this package; renaming it or
     * making it private breaks this class. These methods can also be called alone to set a single
     * dependency without touching the others.
     */
    public static void injectAcController(CosmaHondaControllerImpl cosmaHondaControllerImpl, ACControllerImpl acControllerImpl) {
        cosmaHondaControllerImpl.acController = acControllerImpl;
    }

    public static void injectAnsbackController(CosmaHondaControllerImpl cosmaHondaControllerImpl, AnsbackControllerImpl ansbackControllerImpl) {
        cosmaHondaControllerImpl.ansbackController = ansbackControllerImpl;
    }

    public static void injectCarStatusController(CosmaHondaControllerImpl cosmaHondaControllerImpl, CarStatusController carStatusController) {
        cosmaHondaControllerImpl.carStatusController = carStatusController;
    }

    public static void injectConnectionStateController(CosmaHondaControllerImpl cosmaHondaControllerImpl, ConnectionStateController connectionStateController) {
        cosmaHondaControllerImpl.connectionStateController = connectionStateController;
    }

    public static void injectGuidanceDisplayStatusController(CosmaHondaControllerImpl cosmaHondaControllerImpl, GuidanceDisplayStatusController guidanceDisplayStatusController) {
        cosmaHondaControllerImpl.guidanceDisplayStatusController = guidanceDisplayStatusController;
    }

    public static void injectIgnoreNfcSettingController(CosmaHondaControllerImpl cosmaHondaControllerImpl, IgnoreNfcSettingController ignoreNfcSettingController) {
        cosmaHondaControllerImpl.ignoreNfcSettingController = ignoreNfcSettingController;
    }

    public static void injectNfcBuzzerValueController(CosmaHondaControllerImpl cosmaHondaControllerImpl, NfcBuzzerValueController nfcBuzzerValueController) {
        cosmaHondaControllerImpl.nfcBuzzerValueController = nfcBuzzerValueController;
    }

    public static void injectNfcMessageBuilder(CosmaHondaControllerImpl cosmaHondaControllerImpl, NfcMessageBuilder nfcMessageBuilder) {
        cosmaHondaControllerImpl.nfcMessageBuilder = nfcMessageBuilder;
    }

    public static void injectNfcResponseController(CosmaHondaControllerImpl cosmaHondaControllerImpl, NfcResponseController nfcResponseController) {
        cosmaHondaControllerImpl.nfcResponseController = nfcResponseController;
    }

    public static void injectPinRequestExecutor(CosmaHondaControllerImpl cosmaHondaControllerImpl, PinRequestExecutor pinRequestExecutor) {
        cosmaHondaControllerImpl.pinRequestExecutor = pinRequestExecutor;
    }

    public static void injectRemoteChargeController(CosmaHondaControllerImpl cosmaHondaControllerImpl, RemoteChargeControllerImpl remoteChargeControllerImpl) {
        cosmaHondaControllerImpl.remoteChargeController = remoteChargeControllerImpl;
    }

    public static void injectRkeCommandExecutor(CosmaHondaControllerImpl cosmaHondaControllerImpl, RkeCommandExecutor rkeCommandExecutor) {
        cosmaHondaControllerImpl.rkeCommandExecutor = rkeCommandExecutor;
    }

    public static void injectRkeInfoController(CosmaHondaControllerImpl cosmaHondaControllerImpl, RkeInfoControllerImpl rkeInfoControllerImpl) {
        cosmaHondaControllerImpl.rkeInfoController = rkeInfoControllerImpl;
    }

    /**
     * The parameter type is SmartAccess, but the field written is smartAccessController. The field
     * name on the target must stay in step with this assignment.
     */
    public static void injectSmartAccessController(CosmaHondaControllerImpl cosmaHondaControllerImpl, SmartAccess smartAccess) {
        cosmaHondaControllerImpl.smartAccessController = smartAccess;
    }

    public static void injectWarningController(CosmaHondaControllerImpl cosmaHondaControllerImpl, WarningController warningController) {
        cosmaHondaControllerImpl.warningController = warningController;
    }

    /**
     * On each call, every provider's get runs exactly once, in the fixed order below, and each
     * result overwrites whatever the field held. Injecting the same object twice therefore
     * replaces all fifteen references, possibly with different instances.
     */
    @Override // dagger.MembersInjector
    public void injectMembers(CosmaHondaControllerImpl cosmaHondaControllerImpl) {
        // If any get throws, the exception leaves injectMembers at once. Fields assigned on
        // earlier lines keep their new values, and later fields keep whatever they held before.
        injectAcController(cosmaHondaControllerImpl, this.acControllerProvider.get());
        injectAnsbackController(cosmaHondaControllerImpl, this.ansbackControllerProvider.get());
        injectCarStatusController(cosmaHondaControllerImpl, this.carStatusControllerProvider.get());
        injectConnectionStateController(cosmaHondaControllerImpl, this.connectionStateControllerProvider.get());
        injectGuidanceDisplayStatusController(cosmaHondaControllerImpl, this.guidanceDisplayStatusControllerProvider.get());
        injectIgnoreNfcSettingController(cosmaHondaControllerImpl, this.ignoreNfcSettingControllerProvider.get());
        injectNfcBuzzerValueController(cosmaHondaControllerImpl, this.nfcBuzzerValueControllerProvider.get());
        injectNfcMessageBuilder(cosmaHondaControllerImpl, this.nfcMessageBuilderProvider.get());
        injectNfcResponseController(cosmaHondaControllerImpl, this.nfcResponseControllerProvider.get());
        injectPinRequestExecutor(cosmaHondaControllerImpl, this.pinRequestExecutorProvider.get());
        injectRemoteChargeController(cosmaHondaControllerImpl, this.remoteChargeControllerProvider.get());
        injectRkeCommandExecutor(cosmaHondaControllerImpl, this.rkeCommandExecutorProvider.get());
        injectRkeInfoController(cosmaHondaControllerImpl, this.rkeInfoControllerProvider.get());
        injectSmartAccessController(cosmaHondaControllerImpl, this.smartAccessControllerProvider.get());
        // Last assignment. Once it returns, every field holds whatever its provider returned, and
        // nothing here rejects a null result.
        injectWarningController(cosmaHondaControllerImpl, this.warningControllerProvider.get());
    }
}
