/*
 * Merges three warning triggers with the latest car status into one shared stream of vehicle
 * warnings. Each trigger config is evaluated by VehicleStatusObserver, tagged CREATED or RESET,
 * and folded by scan against the previous result. Active results are emitted, quieter ones are
 * merged in, and INITIAL states are dropped. start begins car status observation and the timer
 * trigger. stop halts both and pushes an INITIAL pair through the reset processor, so the fold
 * returns to an empty status.
 */
package com.solraria.cosma.honda.internal.vehiclewarning;

import androidx.core.util.Pair;

import com.solraria.cosma.honda.carstatus.vehiclewarning.model.VehicleWarningStatus;
import com.solraria.cosma.honda.internal.vehiclewarning.trigger.ConnectionWarningTrigger;
import com.solraria.cosma.honda.internal.vehiclewarning.trigger.ResetAndLockingWarningTrigger;
import com.solraria.cosma.honda.internal.vehiclewarning.trigger.TimerWarningTrigger;
import com.solraria.cosma.honda.internal.vehiclewarning.trigger.WarningTrigger;
import com.solraria.cosma.honda.vehiclewarning.WarningTimerConfig;
import com.solraria.cosma.honda.vehiclewarning.WarningTimerResult;
import com.solraria.kaas.logging.Plop;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.Flowable;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.Single;

public class WarningController {

    private final ResetAndLockingWarningTrigger resetAndLockingWarningTrigger;
    private final TimerWarningTrigger timerWarningTrigger;
    private final ConnectionWarningTrigger connectionWarningTrigger;
    private final VehicleStatusObserver vehicleStatusObserver;

    /**
     * Feeds the INITIAL pairs from stop into the same scan as the trigger results.
     */
    private final PublishProcessor<Pair<WarningType, VehicleWarningStatus>> warningsResetProcessor;
    /**
     * Built lazily once and shared; only the synchronized accessor writes it.
     */
    private Flowable<VehicleWarningStatus> vehicleWarningsFlowable;

    WarningController(final ResetAndLockingWarningTrigger resetAndLockingWarningTrigger,
                      final TimerWarningTrigger timerWarningTrigger,
                      final ConnectionWarningTrigger connectionWarningTrigger,
                      final VehicleStatusObserver vehicleStatusObserver) {

        this.resetAndLockingWarningTrigger = resetAndLockingWarningTrigger;
        this.timerWarningTrigger = timerWarningTrigger;
        this.connectionWarningTrigger = connectionWarningTrigger;
        this.vehicleStatusObserver = vehicleStatusObserver;

        this.warningsResetProcessor = PublishProcessor.create();
    }

    /**
     * flatMapSingle evaluates each config against the observer's most recent car status at
     * evaluation time, not against a status captured when the trigger fired.
     */
    private Flowable<Pair<WarningType, VehicleWarningStatus>> warningsTrigger() {
        return Flowable.merge(connectionWarningTrigger.observeTrigger(),
                resetAndLockingWarningTrigger.observeTrigger(),
                timerWarningTrigger.observeTrigger())
                .flatMapSingle(vehicleStatusObserver::vehicleWarningStatus)
                .map(pair -> {
                    final WarningTrigger.TriggerConfig triggerConfig = pair.first;
                    final VehicleWarningStatus warning = pair.second;

                    // Any config whose isResetTriggerType is false is tagged CREATED.
                    WarningType warningType = WarningType.CREATED;
                    if (triggerConfig.isResetTriggerType()) {
                        warningType = WarningType.RESET;
                    }

                    return new Pair<>(warningType, warning);
                });
    }

    private Flowable<VehicleWarningStatus> buildVehicleWarningsObservable() {
        final Pair<WarningType, VehicleWarningStatus> initialResult = buildInitialWarningStatus();

        return Flowable.merge(warningsResetProcessor, warningsTrigger())
                .scan(initialResult, (previous, current) -> {
                    final WarningType previousType = previous.first;
                    final WarningType currentType = current.first;
                    final VehicleWarningStatus previousWarning = previous.second;
                    final VehicleWarningStatus currentWarning = current.second;

                    Plop.d("[VehicleWarning] Previous emitted Vehicle Warning Status Type: %s", previousType);
                    Plop.d("[VehicleWarning] Newly created Vehicle Warning Status Type: %s", currentType);

                    if (WarningType.CREATED.equals(currentType) && currentWarning.isWarningActive()) {
                        return current;
                    }

                    if (WarningType.INITIAL.equals(currentType)) {
                        return current;
                    }

                    final VehicleWarningStatus mergedWarning = previousWarning.mergeWith(currentWarning);
                    if (previousWarning.isWarningActive()) {
                        return new Pair<>(WarningType.RESET, mergedWarning);
                    }

                    return new Pair<>(WarningType.INITIAL, mergedWarning);
                })
                .filter((Predicate<Pair<WarningType, VehicleWarningStatus>>) pair -> !WarningType.INITIAL.equals(pair.first))
                .map(pair -> pair.second)
                .distinctUntilChanged()
                .doOnNext((Consumer<VehicleWarningStatus>) vehicleWarningStatus -> Plop.d("[VehicleWarning] Finally emitted warning %s", vehicleWarningStatus))
                .publish()
                .refCount();
    }

    /**
     * To prevent that multiple flowables sharing the same source flowable fetch multiple times if
     * accessed on their own, we share the status to be emitted among them.
     *
     * @return A shared (ref-counts) reusable vehicle warning status flowable that can be used by others.
     */
    public synchronized Flowable<VehicleWarningStatus> vehicleWarningStatus() {
        // Synchronized so that concurrent first callers cannot build two separate pipelines.
        if (vehicleWarningsFlowable == null) {
            vehicleWarningsFlowable = buildVehicleWarningsObservable();
        }

        return vehicleWarningsFlowable;
    }

    /**
     * Used both as the scan seed and as the reset pair that stop pushes.
     */
    private Pair<WarningType, VehicleWarningStatus> buildInitialWarningStatus() {
        return new Pair<>(WarningType.INITIAL, new VehicleWarningStatus.Builder().build());
    }

    /**
     * Pass-through to the timer trigger; nothing here caches the timer value.
     */
    public Single<WarningTimerConfig> getWarningTimer() {
        return timerWarningTrigger.getTimerValue();
    }

    public Single<WarningTimerResult> setWarningTimer(WarningTimerConfig config) {
        return timerWarningTrigger.setTimer(config);
    }

    /**
     * The observer's start also resets any stale car status before it subscribes.
     */
    public void start() {
        Plop.d("[VehicleWarning] Starting warning observation.");

        // Use vehicle status
        vehicleStatusObserver.start();

        // Use timer trigger
        timerWarningTrigger.start();
    }

    /**
     * The INITIAL pair is pushed last, after both sources have stopped, so the fold's state
     * becomes INITIAL without emitting. With no subscriber, the processor drops the pair.
     */
    public void stop() {
        Plop.d("[VehicleWarning] Stopping warning observation.");
        timerWarningTrigger.stop();
        vehicleStatusObserver.stop();
        warningsResetProcessor.onNext(buildInitialWarningStatus());
    }

    /**
     * INITIAL marks states that are never emitted; CREATED and RESET mark results that may be.
     */
    private enum WarningType {
        INITIAL, CREATED, RESET
    }

}
