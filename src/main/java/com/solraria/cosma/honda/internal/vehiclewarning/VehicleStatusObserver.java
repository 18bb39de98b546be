package com.solraria.cosma.honda.internal.vehiclewarning;

import androidx.core.util.Pair;

import com.solraria.cosma.honda.carstatus.CarStatus;
import com.solraria.cosma.honda.carstatus.vehiclewarning.model.VehicleWarningStatus;
import com.solraria.cosma.honda.internal.carstatus.CarStatusController;
import com.solraria.cosma.honda.internal.vehiclewarning.trigger.WarningTrigger;
import com.solraria.kaas.logging.Plop;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.Scheduler;
import io.reactivex.Single;

/*
Used to observe the car status and data as long as it should trigger a warning.
 */
public class VehicleStatusObserver {

    private final CompositeDisposable disposable = new CompositeDisposable();

    private final CarStatusController carStatusController;
    private final VehicleWarningBuilder warningBuilder;

    private final PublishProcessor<CarStatus> carStatusReceivedProcessor;

    private final Scheduler scheduler;

    /**
     * Holds the latest received status. An empty built CarStatus stands in before any arrives and
     * again after stop, so buildVehicleWarnings then works from the builder's defaults.
     */
    private volatile CarStatus carStatus;

    VehicleStatusObserver(final CarStatusController carStatusController, final VehicleWarningBuilder warningBuilder) {
        this.carStatusController = carStatusController;
        this.warningBuilder = warningBuilder;

        // Must run before buildVehicleWarnings can be called, since the warning builder
        // dereferences the stored status.
        resetCarStatus();

        carStatusReceivedProcessor = PublishProcessor.create();

        scheduler = io.reactivex.schedulers.Schedulers.newThread();
    }

    /**
     * Calling stop first resets the stored status, so every start, even a repeated one, begins
     * from an empty CarStatus.
     */
    public void start() {
        // Prepare vehicle warning status.
        stop();

        // Observe car status changes that will create warnings.
        observeCarStatus();
    }

    public void stop() {
        // Dispose all running operations.
        disposable.clear();

        // The last vehicle status got to be cleared when we stopped.
        resetCarStatus();
    }

    private void resetCarStatus() {
        carStatus = new CarStatus.Builder().build();
    }

    /**
     * Errors from the status stream are only logged through Plop.e. Nothing else reacts to them.
     */
    private void observeCarStatus() {
        disposable.add(carStatusController.carStatusReceived()
                .subscribeOn(scheduler)
                .observeOn(scheduler)
                .subscribe((Consumer<CarStatus>) this::handleCarStatus, (Consumer<Throwable>) Plop::e));
    }

    private void handleCarStatus(final CarStatus carStatus) {
        Plop.d("[VehicleWarning] Carstatus received.");
        // The field is set before onNext, so a subscriber that calls buildVehicleWarnings from its
        // callback sees this status, not the previous one.
        this.carStatus = carStatus;

        carStatusReceivedProcessor.onNext(carStatus);
    }

    /**
     * Form warnings based in the latest VEHICLE_WARNING relevant car status data.
     *
     * @param triggerConfig An object that contains information about the trigger and warning options.
     * @return The vehicle warning status
     */
    public VehicleWarningStatus buildVehicleWarnings(final WarningTrigger.TriggerConfig triggerConfig) {
        // Uses the status stored at call time. This may be the empty one if nothing was received
        // since the last start or stop.
        return warningBuilder.buildWarningsFromVehicleStatus(carStatus, triggerConfig);
    }

    /**
     * Creates a vehicle warning result out of the last available car status.
     *
     * @param triggerConfig An object that contains information about the trigger and warning options.
     * @return Pair Single with the trigger config and the vehicle warning status.
     */
    Single<Pair<WarningTrigger.TriggerConfig, VehicleWarningStatus>> vehicleWarningStatus(final WarningTrigger.TriggerConfig triggerConfig) {
        // The pair carries triggerConfig along with the result, so WarningController can tell
        // reset triggers from others when it reads pair.a.
        return Single.fromCallable(() -> {
            final VehicleWarningStatus status = buildVehicleWarnings(triggerConfig);
            return new Pair<>(triggerConfig, status);
        });
    }

    /**
     * The flowable will get notified when new car status are received
     * by the {@link com.solraria.cosma.honda.internal.carstatus.CarStatusController}.
     */
    public Flowable<CarStatus> carStatusReceived() {
        // The processor is created once and stop never signals it. Subscribers therefore stay
        // attached across stop and start cycles.
        return carStatusReceivedProcessor;
    }

}
