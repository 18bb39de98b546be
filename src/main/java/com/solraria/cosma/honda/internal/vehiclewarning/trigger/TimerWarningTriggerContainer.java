/*
 * Holds, for the driver, assistant, rear driver and rear assistant doors and the trunk, whether
 * each was open in the previous door status and whether it is open in the current one. It reports
 * whether any of them just opened or just closed. Instances are immutable. The Builder creates the
 * next instance from the last container plus a new DoorOpenStatus, which is how the timer
 * trigger's scan carries state from one status to the next.
 */
package com.solraria.cosma.honda.internal.vehiclewarning.trigger;

import com.solraria.cosma.honda.carstatus.vehicle.model.DoorOpenStatus;

class TimerWarningTriggerContainer {

    private final boolean currentDriverDoorOpen;
    private final boolean previousDriverDoorOpen;
    private final boolean currentAssistantDoorOpen;
    private final boolean previousAssistantDoorOpen;
    private final boolean currentRearDriverDoorOpen;
    private final boolean previousRearDriverDoorOpen;
    private final boolean currentRearAssistantDoorOpen;
    private final boolean previousRearAssistantDoorOpen;
    private final boolean currentTrunkOpen;
    private final boolean previousTrunkOpen;

    /**
     * Arguments alternate current and previous for each opening, with assistant before rear
     * driver; build() passes them in the same order, so a reordering here must be matched there.
     */
    TimerWarningTriggerContainer(final boolean currentDriverDoorOpen,
                                 final boolean previousDriverDoorOpen,
                                 final boolean currentAssistantDoorOpen,
                                 final boolean previousAssistantDoorOpen,
                                 final boolean currentRearDriverDoorOpen,
                                 final boolean previousRearDriverDoorOpen,
                                 final boolean currentRearAssistantDoorOpen,
                                 final boolean previousRearAssistantDoorOpen,
                                 final boolean currentTrunkOpen,
                                 final boolean previousTrunkOpen) {
        this.currentDriverDoorOpen = currentDriverDoorOpen;
        this.previousDriverDoorOpen = previousDriverDoorOpen;
        this.currentAssistantDoorOpen = currentAssistantDoorOpen;
        this.previousAssistantDoorOpen = previousAssistantDoorOpen;
        this.currentRearDriverDoorOpen = currentRearDriverDoorOpen;
        this.previousRearDriverDoorOpen = previousRearDriverDoorOpen;
        this.currentRearAssistantDoorOpen = currentRearAssistantDoorOpen;
        this.previousRearAssistantDoorOpen = previousRearAssistantDoorOpen;
        this.currentTrunkOpen = currentTrunkOpen;
        this.previousTrunkOpen = previousTrunkOpen;
    }

    /**
     * True only for open to closed: previous true and current false.
     */
    private boolean isDoorClosingTransition(final boolean wasDoorOpen, final boolean isDoorOpen) {
        return wasDoorOpen && !isDoorOpen;
    }

    /**
     * True only for closed to open, for example a driver door whose previous flag is false and
     * current flag is true.
     */
    private boolean isDoorOpenTransition(final boolean wasDoorOpen, final boolean isDoorOpen) {
        return !wasDoorOpen && isDoorOpen;
    }

    /**
     * This and isAnyDoorOpenTransition can both be true for the same container when one opening
     * closes while another opens in the same status.
     */
    boolean isAnyDoorClosingTransition() {
        return isDoorClosingTransition(previousDriverDoorOpen, currentDriverDoorOpen)
                || isDoorClosingTransition(previousRearDriverDoorOpen, currentRearDriverDoorOpen)
                || isDoorClosingTransition(previousAssistantDoorOpen, currentAssistantDoorOpen)
                || isDoorClosingTransition(previousRearAssistantDoorOpen, currentRearAssistantDoorOpen)
                || isDoorClosingTransition(previousTrunkOpen, currentTrunkOpen);
    }

    /**
     * The trunk counts like any door here, so opening it alone reports an open transition.
     */
    boolean isAnyDoorOpenTransition() {
        return isDoorOpenTransition(previousDriverDoorOpen, currentDriverDoorOpen)
                || isDoorOpenTransition(previousRearDriverDoorOpen, currentRearDriverDoorOpen)
                || isDoorOpenTransition(previousAssistantDoorOpen, currentAssistantDoorOpen)
                || isDoorOpenTransition(previousRearAssistantDoorOpen, currentRearAssistantDoorOpen)
                || isDoorOpenTransition(previousTrunkOpen, currentTrunkOpen);
    }

    /**
     * Every field defaults to false, so build() on a fresh Builder gives an all-closed container
     * with no transitions.
     */
    static class Builder {
        private boolean currentDriverDoorOpen = false;
        private boolean previousDriverDoorOpen = false;
        private boolean currentAssistantDoorOpen = false;
        private boolean previousAssistantDoorOpen = false;
        private boolean currentRearDriverDoorOpen = false;
        private boolean previousRearDriverDoorOpen = false;
        private boolean currentRearAssistantDoorOpen = false;
        private boolean previousRearAssistantDoorOpen = false;
        private boolean currentTrunkOpen = false;
        private boolean previousTrunkOpen = false;

        TimerWarningTriggerContainer build() {
            return new TimerWarningTriggerContainer(
                    currentDriverDoorOpen,
                    previousDriverDoorOpen,
                    currentAssistantDoorOpen,
                    previousAssistantDoorOpen,
                    currentRearDriverDoorOpen,
                    previousRearDriverDoorOpen,
                    currentRearAssistantDoorOpen,
                    previousRearAssistantDoorOpen,
                    currentTrunkOpen,
                    previousTrunkOpen
            );
        }

        /**
         * Shifts each current flag of the old container into previous and reads the new current
         * flags from doorOpenStatus. The old container's previous flags are discarded, so only one
         * step of history is kept. Example: old current driver door false, new status open, gives
         * previous false and current true, which is an open transition.
         */
        Builder updateWithContainer(final TimerWarningTriggerContainer container, final DoorOpenStatus doorOpenStatus) {
            previousDriverDoorOpen = container.currentDriverDoorOpen;
            currentDriverDoorOpen = doorOpenStatus.isDriverDoorOpen();
            previousRearDriverDoorOpen = container.currentRearDriverDoorOpen;
            currentRearDriverDoorOpen = doorOpenStatus.isRearDriverDoorOpen();
            previousAssistantDoorOpen = container.currentAssistantDoorOpen;
            currentAssistantDoorOpen = doorOpenStatus.isAssistantDoorOpen();
            previousRearAssistantDoorOpen = container.currentRearAssistantDoorOpen;
            currentRearAssistantDoorOpen = doorOpenStatus.isRearAssistantDoorOpen();
            previousTrunkOpen = container.currentTrunkOpen;
            currentTrunkOpen = doorOpenStatus.isTrunkOpen();
            return this;
        }
    }
}
