/*
 * Wires the Honda business layer's objects together from one CosmaHondaBusinessModule. The Builder
 * takes the module, and the private constructor passes it to initialize, which creates a chain of
 * Provider objects in dependency order. Providers wrapped in DoubleCheck.provider create their
 * object on the first get and return that same object afterwards, so the SmartAccess controller,
 * the plugins, the SharedPreferences and every controller wrapped this way exist once per
 * component. Objects from the private helper methods and from the unwrapped providers are new on
 * each call. inject fills a CosmaHondaControllerImpl with both kinds, and the public accessors
 * return the same singletons that the injected controller receives.
 */
package com.solraria.cosma.honda.internal.dagger;

import android.content.Context;
import android.content.SharedPreferences;

import com.solraria.cosma.ble.BlePlugin;
import com.solraria.cosma.communication.CommunicationController;
import com.solraria.cosma.core.SmartAccess;
import com.solraria.cosma.honda.internal.CosmaHondaControllerImpl;
import com.solraria.cosma.honda.internal.CosmaHondaControllerImpl_MembersInjector;
import com.solraria.cosma.honda.internal.aircondition.ACControllerImpl;
import com.solraria.cosma.honda.internal.aircondition.ACControllerImpl_Factory;
import com.solraria.cosma.honda.internal.busy.BusyNotificationController;
import com.solraria.cosma.honda.internal.busy.BusyNotificationController_Factory;
import com.solraria.cosma.honda.internal.carstatus.CarStatusController;
import com.solraria.cosma.honda.internal.carstatus.CarStatusController_Factory;
import com.solraria.cosma.honda.internal.carstatus.CarStatusResponseParser;
import com.solraria.cosma.honda.internal.carstatus.CarStatusResponseParser_Factory;
import com.solraria.cosma.honda.internal.carstatus.aircondition.ACFunctionStatusParser_Factory;
import com.solraria.cosma.honda.internal.carstatus.driving.DrivingStatusParser_Factory;
import com.solraria.cosma.honda.internal.carstatus.dtc.parser.NaeDtcParser_Factory;
import com.solraria.cosma.honda.internal.carstatus.ev.parser.EVStatusParser_Factory;
import com.solraria.cosma.honda.internal.carstatus.other.parser.OtherStatusParser_Factory;
import com.solraria.cosma.honda.internal.carstatus.ptg.parser.PtgStatusParser_Factory;
import com.solraria.cosma.honda.internal.carstatus.security.parser.SecurityStatusParser_Factory;
import com.solraria.cosma.honda.internal.carstatus.vehicle.parser.VehicleStatusParser_Factory;
import com.solraria.cosma.honda.internal.carstatus.walkawaylocking.parser.WalkAwayLockingStatusParser_Factory;
import com.solraria.cosma.honda.internal.connectionstate.ConnectionStateController;
import com.solraria.cosma.honda.internal.connectionstate.ConnectionStateController_Factory;
import com.solraria.cosma.honda.internal.guidancedisplay.GuidanceDisplayStatusController;
import com.solraria.cosma.honda.internal.guidancedisplay.GuidanceDisplayStatusController_Factory;
import com.solraria.cosma.honda.internal.guidancedisplay.GuidanceDisplayStatusParser_Factory;
import com.solraria.cosma.honda.internal.nfc.IgnoreNfcSettingController;
import com.solraria.cosma.honda.internal.nfc.NfcBuzzerValueController;
import com.solraria.cosma.honda.internal.nfc.NfcBuzzerValueController_Factory;
import com.solraria.cosma.honda.internal.nfc.NfcMessageBuilder;
import com.solraria.cosma.honda.internal.nfc.NfcResponseController;
import com.solraria.cosma.honda.internal.nfc.NfcResponseController_Factory;
import com.solraria.cosma.honda.internal.pin.PinRequestExecutor;
import com.solraria.cosma.honda.internal.pin.PinRequestExecutor_Factory;
import com.solraria.cosma.honda.internal.remotecharge.RemoteChargeControllerImpl;
import com.solraria.cosma.honda.internal.rke.AnsbackControllerImpl;
import com.solraria.cosma.honda.internal.rke.AnsbackControllerImpl_Factory;
import com.solraria.cosma.honda.internal.rke.CommandExecutor_Factory;
import com.solraria.cosma.honda.internal.rke.RkeCommandExecutor;
import com.solraria.cosma.honda.internal.rke.RkeCommandExecutor_Factory;
import com.solraria.cosma.honda.internal.rke.RkeInfoControllerImpl;
import com.solraria.cosma.honda.internal.rke.RkeInfoControllerImpl_Factory;
import com.solraria.cosma.honda.internal.storage.ElsaRiaPreferences;
import com.solraria.cosma.honda.internal.storage.ElsaRiaPreferences_Factory;
import com.solraria.cosma.honda.internal.vehiclewarning.VehicleStatusObserver;
import com.solraria.cosma.honda.internal.vehiclewarning.VehicleStatusObserver_Factory;
import com.solraria.cosma.honda.internal.vehiclewarning.VehicleWarningBuilder;
import com.solraria.cosma.honda.internal.vehiclewarning.VehicleWarningBuilder_Factory;
import com.solraria.cosma.honda.internal.vehiclewarning.WarningController;
import com.solraria.cosma.honda.internal.vehiclewarning.WarningController_Factory;
import com.solraria.cosma.honda.internal.vehiclewarning.light.LightWarningBuilder;
import com.solraria.cosma.honda.internal.vehiclewarning.trigger.ConnectionWarningTrigger;
import com.solraria.cosma.honda.internal.vehiclewarning.trigger.ConnectionWarningTrigger_Factory;
import com.solraria.cosma.honda.internal.vehiclewarning.trigger.ResetAndLockingWarningTrigger;
import com.solraria.cosma.honda.internal.vehiclewarning.trigger.ResetAndLockingWarningTrigger_Factory;
import com.solraria.cosma.honda.internal.vehiclewarning.trigger.TimerWarningTrigger;
import com.solraria.cosma.honda.internal.vehiclewarning.trigger.TimerWarningTrigger_Factory;
import com.solraria.cosma.nfc.NfcPlugin;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Each Provider field below is assigned exactly once, in initialize, which the constructor calls;
 * none is reassigned later.
 */
public final class DaggerCosmaHondaBusinessComponent implements CosmaHondaBusinessComponent {
    private Provider<ACControllerImpl> aCControllerImplProvider;

    private Provider<BusyNotificationController> busyNotificationControllerProvider;

    private Provider<CarStatusController> carStatusControllerProvider;

    private Provider<CarStatusResponseParser> carStatusResponseParserProvider;

    private Provider<ConnectionStateController> connectionStateControllerProvider;

    private Provider<GuidanceDisplayStatusController>
            guidanceDisplayStatusControllerProvider;

    private Provider<ElsaRiaPreferences> elsaRiaPreferencesProvider;

    private Provider<NfcBuzzerValueController> nfcBuzzerValueControllerProvider;

    private Provider<NfcResponseController> nfcResponseControllerProvider;

    private Provider<PinRequestExecutor> pinRequestExecutorProvider;

    private Provider<BlePlugin> provideBlePluginProvider;

    private Provider<CommunicationController> provideBleServiceControllerProvider;

    private Provider<Context> provideContextProvider;

    private Provider<LightWarningBuilder> provideLightWarningBuilderProvider;

    private Provider<NfcPlugin> provideNfcPluginProvider;

    private Provider<SharedPreferences> provideSharedPreferencesProvider;

    /**
     * One SmartAccess controller per component, shared by the AC, busy-notification, car-status,
     * connection-state, guidance-display, command-executor, remote-charge and RKE-info objects and
     * injected directly too.
     */
    private Provider<SmartAccess> provideSmartAccessControllerProvider;

    private Provider<VehicleStatusObserver> vehicleStatusObserverProvider;

    private Provider<VehicleWarningBuilder> vehicleWarningBuilderProvider;

    /**
     * Private, so instances come only from Builder.build, which has already checked that the
     * module is present.
     */
    private DaggerCosmaHondaBusinessComponent(CosmaHondaBusinessModule cosmaHondaBusinessModule) {
        initialize(cosmaHondaBusinessModule);
    }

    /**
     * Returns a new AnsbackControllerImpl on every call, each built with its own new command
     * executor.
     */
    private AnsbackControllerImpl ansbackControllerImpl() {
        return AnsbackControllerImpl_Factory.newInstance(commandExecutor());
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builds a new command executor on each call, always around the shared SmartAccess controller,
     * so ansbackControllerImpl and rkeCommandExecutor never share one executor.
     */
    private Object commandExecutor() {
        return CommandExecutor_Factory.newInstance(provideSmartAccessControllerProvider.get());
    }

    /**
     * A new trigger per call, built over the singleton ConnectionStateController that inject also
     * hands to the controller directly.
     */
    private ConnectionWarningTrigger connectionWarningTrigger() {
        return ConnectionWarningTrigger_Factory.newInstance(connectionStateControllerProvider.get());
    }

    /**
     * Unlike elsaRiaPreferencesProvider, this is called directly, so each caller gets a
     * separate wrapper over the one shared SharedPreferences.
     */
    private ElsaRiaPreferences elsaRiaPreferences() {
        return new ElsaRiaPreferences(provideSharedPreferencesProvider.get());
    }

    /**
     * New per call; it combines the singleton NFC plugin with a fresh ElsaRiaPreferences wrapper.
     */
    private IgnoreNfcSettingController ignoreNfcSettingController() {
        return new IgnoreNfcSettingController(
                provideNfcPluginProvider.get(), elsaRiaPreferences());
    }

    /**
     * Order matters: each factory receives, at creation, the provider fields it depends on, so a
     * field must be assigned before any later line passes it. For example, provideContextProvider
     * is set first because the BLE, NFC and shared-preferences factories take it; moving it lower
     * would pass them the field's default null.
     */
    private void initialize(final CosmaHondaBusinessModule cosmaHondaBusinessModule) {
        this.provideContextProvider =
                DoubleCheck.provider(CosmaHondaBusinessModule_ProvideContextFactory.create(cosmaHondaBusinessModule));
        this.provideBlePluginProvider =
                DoubleCheck.provider(CosmaHondaBusinessModule_ProvideBlePluginFactory.create(cosmaHondaBusinessModule, provideContextProvider));
        this.provideSmartAccessControllerProvider =
                DoubleCheck.provider(CosmaHondaBusinessModule_ProvideSmartAccessControllerFactory.create(cosmaHondaBusinessModule));
        this.busyNotificationControllerProvider =
                DoubleCheck.provider(BusyNotificationController_Factory.create(provideSmartAccessControllerProvider));
        this.aCControllerImplProvider =
                DoubleCheck.provider(ACControllerImpl_Factory.create(provideSmartAccessControllerProvider, busyNotificationControllerProvider));
        // Not wrapped in DoubleCheck, so this provider yields a new CarStatusResponseParser on
        // each get; it is given nine parser factories.
        this.carStatusResponseParserProvider =
                CarStatusResponseParser_Factory.create(
                        VehicleStatusParser_Factory.create(),
                        SecurityStatusParser_Factory.create(),
                        EVStatusParser_Factory.create(),
                        DrivingStatusParser_Factory.create(),
                        ACFunctionStatusParser_Factory.create(),
                        NaeDtcParser_Factory.create(),
                        OtherStatusParser_Factory.create(),
                        WalkAwayLockingStatusParser_Factory.create(),
                        PtgStatusParser_Factory.create());
        // Built once per component, even though the parser provider it is given is unscoped.
        this.carStatusControllerProvider =
                DoubleCheck.provider(
                        CarStatusController_Factory.create(
                                provideSmartAccessControllerProvider, carStatusResponseParserProvider));
        this.connectionStateControllerProvider =
                DoubleCheck.provider(
                        ConnectionStateController_Factory.create(provideSmartAccessControllerProvider));
        this.guidanceDisplayStatusControllerProvider =
                DoubleCheck.provider(
                        GuidanceDisplayStatusController_Factory.create(
                                provideSmartAccessControllerProvider, GuidanceDisplayStatusParser_Factory.create()));
        this.provideNfcPluginProvider =
                DoubleCheck.provider(CosmaHondaBusinessModule_ProvideNfcPluginFactory.create(cosmaHondaBusinessModule, provideContextProvider));
        this.provideSharedPreferencesProvider =
                DoubleCheck.provider(
                        CosmaHondaBusinessModule_ProvideSharedPreferencesFactory.create(cosmaHondaBusinessModule, provideContextProvider));
        // Unscoped: every get returns a new ElsaRiaPreferences.
        this.elsaRiaPreferencesProvider =
                ElsaRiaPreferences_Factory.create(provideSharedPreferencesProvider);
        // The buzzer controller is a singleton, but its preferences provider is not, so its
        // ElsaRiaPreferences is separate from the ones made by elsaRiaPreferences(); all of them
        // wrap the one SharedPreferences.
        this.nfcBuzzerValueControllerProvider =
                DoubleCheck.provider(NfcBuzzerValueController_Factory.create(elsaRiaPreferencesProvider));
        this.provideBleServiceControllerProvider =
                DoubleCheck.provider(CosmaHondaBusinessModule_ProvideBleServiceControllerFactory.create(cosmaHondaBusinessModule));
        this.nfcResponseControllerProvider =
                DoubleCheck.provider(NfcResponseController_Factory.create(provideBleServiceControllerProvider));
        // Takes no dependencies but is still held once per component.
        this.pinRequestExecutorProvider =
                DoubleCheck.provider(PinRequestExecutor_Factory.create());
        this.provideLightWarningBuilderProvider =
                DoubleCheck.provider(CosmaHondaBusinessModule_ProvideLightWarningBuilderFactory.create(cosmaHondaBusinessModule));
        // Unscoped like the parser provider: each get makes a new VehicleWarningBuilder, always
        // over the single LightWarningBuilder.
        this.vehicleWarningBuilderProvider =
                VehicleWarningBuilder_Factory.create(provideLightWarningBuilderProvider);
        // Must come after the car-status and warning-builder assignments because it is created
        // from both providers. The observer is a singleton shared by the warning triggers and the
        // warning controller.
        this.vehicleStatusObserverProvider =
                DoubleCheck.provider(VehicleStatusObserver_Factory.create(carStatusControllerProvider, vehicleWarningBuilderProvider));
    }

    /**
     * Fills the controller field by field and returns the same instance it was given. Singleton
     * dependencies come from DoubleCheck providers and stay the same across repeated inject calls.
     * The ansback, ignore-NFC, NfcMessageBuilder, remote-charge, RKE executor, RKE info and
     * warning objects are built anew on each call.
     */
    private CosmaHondaControllerImpl injectCosmaHondaControllerImpl(
            CosmaHondaControllerImpl instance) {
        CosmaHondaControllerImpl_MembersInjector.injectAcController(
                instance, aCControllerImplProvider.get());
        CosmaHondaControllerImpl_MembersInjector.injectAnsbackController(
                instance, ansbackControllerImpl());
        CosmaHondaControllerImpl_MembersInjector.injectCarStatusController(
                instance, carStatusControllerProvider.get());
        CosmaHondaControllerImpl_MembersInjector.injectConnectionStateController(
                instance, connectionStateControllerProvider.get());
        CosmaHondaControllerImpl_MembersInjector.injectGuidanceDisplayStatusController(
                instance, guidanceDisplayStatusControllerProvider.get());
        CosmaHondaControllerImpl_MembersInjector.injectIgnoreNfcSettingController(
                instance, ignoreNfcSettingController());
        CosmaHondaControllerImpl_MembersInjector.injectNfcBuzzerValueController(
                instance, nfcBuzzerValueControllerProvider.get());
        CosmaHondaControllerImpl_MembersInjector.injectNfcMessageBuilder(
                instance, new NfcMessageBuilder());
        CosmaHondaControllerImpl_MembersInjector.injectNfcResponseController(
                instance, nfcResponseControllerProvider.get());
        CosmaHondaControllerImpl_MembersInjector.injectPinRequestExecutor(
                instance, pinRequestExecutorProvider.get());
        CosmaHondaControllerImpl_MembersInjector.injectRemoteChargeController(
                instance, remoteChargeControllerImpl());
        CosmaHondaControllerImpl_MembersInjector.injectRkeCommandExecutor(
                instance, rkeCommandExecutor());
        CosmaHondaControllerImpl_MembersInjector.injectRkeInfoController(
                instance, rkeInfoControllerImpl());
        // The same SmartAccess instance already given to the AC, status, remote-charge and RKE
        // objects above.
        CosmaHondaControllerImpl_MembersInjector.injectSmartAccessController(
                instance, provideSmartAccessControllerProvider.get());
        CosmaHondaControllerImpl_MembersInjector.injectWarningController(
                instance, warningController());
        return instance;
    }

    /**
     * Built directly with new, fresh on each call; it shares the singleton SmartAccess and
     * busy-notification controllers with ACControllerImpl.
     */
    private RemoteChargeControllerImpl remoteChargeControllerImpl() {
        return new RemoteChargeControllerImpl(
                provideSmartAccessControllerProvider.get(), busyNotificationControllerProvider.get());
    }

    private ResetAndLockingWarningTrigger resetAndLockingWarningTrigger() {
        // New trigger per call, over the shared VehicleStatusObserver.
        return ResetAndLockingWarningTrigger_Factory.newInstance(vehicleStatusObserverProvider.get());
    }

    private RkeCommandExecutor rkeCommandExecutor() {
        return RkeCommandExecutor_Factory.newInstance(commandExecutor());
    }

    private RkeInfoControllerImpl rkeInfoControllerImpl() {
        return RkeInfoControllerImpl_Factory.newInstance(provideSmartAccessControllerProvider.get());
    }

    /**
     * Gets the shared observer plus its own new ElsaRiaPreferences, which wraps the one
     * SharedPreferences.
     */
    private TimerWarningTrigger timerWarningTrigger() {
        return TimerWarningTrigger_Factory.newInstance(vehicleStatusObserverProvider.get(), elsaRiaPreferences());
    }

    /**
     * Each call builds three new triggers. The reset-and-locking trigger, the timer trigger and
     * the controller itself all receive the same VehicleStatusObserver singleton. The arguments
     * follow newInstance's order: reset-and-locking, timer, connection, observer.
     */
    private WarningController warningController() {
        return WarningController_Factory.newInstance(resetAndLockingWarningTrigger(), timerWarningTrigger(), connectionWarningTrigger(), vehicleStatusObserverProvider.get());
    }

    /**
     * Returns the component-wide BlePlugin, which the module creates from the shared Context on
     * the first get.
     */
    @Override
    public BlePlugin blePlugin() {
        return provideBlePluginProvider.get();
    }

    /**
     * Safe to call more than once; injectCosmaHondaControllerImpl decides which dependencies are
     * shared and which are new per call.
     */
    @Override
    public void inject(CosmaHondaControllerImpl cosmaHondaController) {
        injectCosmaHondaControllerImpl(cosmaHondaController);
    }

    /**
     * Returns the same instance that inject hands to CosmaHondaControllerImpl.
     */
    @Override
    public NfcBuzzerValueController nfcBuzzerValueController() {
        return nfcBuzzerValueControllerProvider.get();
    }

    /**
     * Returns the same NfcPlugin used by every IgnoreNfcSettingController built here.
     */
    @Override
    public NfcPlugin nfcPlugin() {
        return provideNfcPluginProvider.get();
    }

    /**
     * Holds the one required module; cosmaHondaBusinessModule must be called before build.
     */
    public static final class Builder {
        private CosmaHondaBusinessModule cosmaHondaBusinessModule;

        private Builder() {
        }

        public CosmaHondaBusinessComponent build() {
            // Throws if cosmaHondaBusinessModule was never called, so the component never starts
            // with a null module.
            Preconditions.checkBuilderRequirement(cosmaHondaBusinessModule, CosmaHondaBusinessModule.class);
            return new DaggerCosmaHondaBusinessComponent(cosmaHondaBusinessModule);
        }

        public Builder cosmaHondaBusinessModule(CosmaHondaBusinessModule cosmaHondaBusinessModule) {
            // Rejects null right away with a NullPointerException rather than at build time;
            // calling it again replaces the stored module.
            this.cosmaHondaBusinessModule = Preconditions.checkNotNull(cosmaHondaBusinessModule);
            return this;
        }
    }
}
