/*
 * Derives lock and reset triggers from received car statuses. Each status that carries a locking
 * status is reduced to a locked flag, and scan compares it with the previous flag. An
 * unlocked-to-locked change yields a VEHICLE_LOCKED trigger with lock warning options, and every
 * other status yields a RESET trigger with all options. The private container carries the previous
 * flag from one scan step to the next.
 */
package com.solraria.cosma.honda.internal.vehiclewarning.trigger;

import com.solraria.cosma.honda.carstatus.CarStatus;
import com.solraria.cosma.honda.carstatus.security.model.SecurityStatus;
import com.solraria.cosma.honda.internal.vehiclewarning.VehicleStatusObserver;
import com.solraria.cosma.honda.internal.vehiclewarning.VehicleWarningBuilder;
import com.solraria.kaas.logging.Plop;

import io.reactivex.functions.Predicate;
import io.reactivex.Flowable;

public class ResetAndLockingWarningTrigger implements WarningTrigger {

    private final VehicleStatusObserver warningObserver;

    ResetAndLockingWarningTrigger(final VehicleStatusObserver warningObserver) {
        this.warningObserver = warningObserver;
    }

    @Override
    public Flowable<TriggerConfig> observeTrigger() {
        // Statuses without security or locking data are dropped before scan, so they neither emit
        // a trigger nor change the remembered flag; skip then drops the seed that scan emits
        // first, so the seed itself never becomes a trigger.
        return warningObserver.carStatusReceived()
                .map(CarStatus::getSecurityStatus)
                .filter((Predicate<SecurityStatus>) it -> it != null && it.getLockingStatus() != null)
                .map(securityStatus -> securityStatus.getLockingStatus().isVehicleLocked())
                .scan(VEHICLE_LOCKED, (previousState, currentlyLocked) -> {
                    boolean previouslyIsLocked = previousState.previouslyLocked;
                    // The seed counts as locked, so the first status never gives VEHICLE_LOCKED:
                    // starting from the seed, unlocked gives RESET, then locked gives
                    // VEHICLE_LOCKED, then locked again gives RESET.
                    boolean triggerVehicleLockedTransition = !previouslyIsLocked & currentlyLocked;
                    Plop.d("[VehicleWarning] Transition from unlocked to locked = %b (previouslyIsLocked = %b, newlyIsLocked = %b)", triggerVehicleLockedTransition, previouslyIsLocked, currentlyLocked);
                    return new VehicleLockingContainer(currentlyLocked, triggerVehicleLockedTransition);
                })
                .skip(1L)
                .map(container -> {
                    TriggerType triggerType;
                    VehicleWarningBuilder.Options options;
                    if (container.isVehicleLockedTransition) {
                        Plop.d("[VehicleWarning] Vehicle is locked trigger received");
                        triggerType = TriggerType.VEHICLE_LOCKED;
                        options = VehicleWarningBuilder.Options.lockWarning();
                    } else {
                        Plop.d("[VehicleWarning] Vehicle reset trigger received");
                        triggerType = TriggerType.RESET;
                        options = VehicleWarningBuilder.Options.all();
                    }
                    return TriggerConfig.build(triggerType, options);
                });
    }

    /**
     * Seed for scan: previously locked, with no transition.
     */
    public static final VehicleLockingContainer VEHICLE_LOCKED = new VehicleLockingContainer(true, false);

    private static class VehicleLockingContainer {
        private final boolean previouslyLocked;
        private final boolean isVehicleLockedTransition;

        private VehicleLockingContainer(boolean previouslyLocked, boolean isVehicleLockedTransition) {
            this.previouslyLocked = previouslyLocked;
            this.isVehicleLockedTransition = isVehicleLockedTransition;
        }
    }

}
