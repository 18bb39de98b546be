/*
 * Turns one CarStatus snapshot and a trigger's options into a VehicleWarningStatus of nine flags.
 * Each flag is set only when its option enables that check, the matching car condition holds, and
 * the vehicle counts as stopped. Unlock, door and trunk are also cleared while walk-away-locking
 * plus polling is active. Before the flags are built, every status field the rules read is logged.
 * Options choose which checks run and can be copied from an earlier warning, so that only checks
 * whose warnings were active in it run.
 */
package com.solraria.cosma.honda.internal.vehiclewarning;

import com.solraria.cosma.honda.carstatus.CarStatus;
import com.solraria.cosma.honda.carstatus.ev.model.EVStatus;
import com.solraria.cosma.honda.carstatus.other.model.OtherCarStatus;
import com.solraria.cosma.honda.carstatus.other.model.VehicleSpeed;
import com.solraria.cosma.honda.carstatus.security.model.LockingStatus;
import com.solraria.cosma.honda.carstatus.security.model.SecurityStatus;
import com.solraria.cosma.honda.carstatus.vehicle.model.DoorOpenStatus;
import com.solraria.cosma.honda.carstatus.vehicle.model.LightStatus;
import com.solraria.cosma.honda.carstatus.vehicle.model.PowerStatus;
import com.solraria.cosma.honda.carstatus.vehicle.model.VehicleStatus;
import com.solraria.cosma.honda.carstatus.vehicle.model.WindowStatus;
import com.solraria.cosma.honda.carstatus.vehiclewarning.model.VehicleWarningStatus;
import com.solraria.cosma.honda.carstatus.walkawaylocking.model.WalkAwayLockingStatus;
import com.solraria.cosma.honda.internal.vehiclewarning.light.LightWarningBuilder;
import com.solraria.cosma.honda.internal.vehiclewarning.trigger.WarningTrigger;
import com.solraria.kaas.logging.Plop;

/**
 * Keeps no mutable state. Its only collaborator is the light-warning builder, which decides the
 * headlamp flag.
 */
public class VehicleWarningBuilder {

    private final LightWarningBuilder lightWarningBuilder;

    VehicleWarningBuilder(final LightWarningBuilder lightWarningBuilder) {
        this.lightWarningBuilder = lightWarningBuilder;
    }

    /**
     * Power counts as on when either accessory or ignition is on; for example, ACC off with IGN on
     * gives true.
     */
    private boolean isPowerOnWarning(final PowerStatus powerStatus) {
        return powerStatus.isAccOn() || powerStatus.isIgnitionOn();
    }

    /**
     * Missing data counts as stopped: a null OtherCarStatus or a null speed returns true, so a
     * lack of speed data never suppresses warnings. Otherwise only an explicit VehicleSpeed.STOP
     * counts as stopped.
     */
    private boolean isVehicleStopped(final OtherCarStatus otherCarStatus) {
        if (otherCarStatus != null && otherCarStatus.getVehicleSpeed() != null) {
            return VehicleSpeed.STOP.equals(otherCarStatus.getVehicleSpeed());
        }
        return true;
    }

    /**
     * Builds vehicle warning status from given car status and trigger config.
     *
     * @param carStatus:     Car status that should be the base for the warning state.
     * @param triggerConfig: Configuration of this warning creation.
     * @return The resulting vehicle warning status.
     */
    VehicleWarningStatus buildWarningsFromVehicleStatus(final CarStatus carStatus, final WarningTrigger.TriggerConfig triggerConfig) {
        // The EV, security, vehicle and walk-away-locking parts are dereferenced below without
        // null checks, so the snapshot must carry all of them.
        final VehicleWarningBuilder.Options options = triggerConfig.getWarningOptions();
        final EVStatus evStatus = carStatus.getEvStatus();
        final SecurityStatus securityStatus = carStatus.getSecurityStatus();
        final VehicleStatus vehicleStatus = carStatus.getVehicleStatus();
        final OtherCarStatus otherCarStatus = carStatus.getOtherStatus();
        final WalkAwayLockingStatus walAwayLockingStatus = carStatus.getWalkAwayLockingStatus();
        // Read once and reused. When true, it forces the unlock, door and trunk flags to false
        // whatever their options say.
        final boolean isWalPlusPolling = walAwayLockingStatus.isWalPlusPolling();

        // Log car status and warning information
        logCarstatus(evStatus, securityStatus, vehicleStatus, otherCarStatus, triggerConfig, walAwayLockingStatus);

        final DoorOpenStatus doorOpenStatus = vehicleStatus.getDoorOpenStatus();

        // Computed once and ANDed into all nine flags, so any speed other than STOP yields an
        // all-false status.
        final boolean isVehicleStopped = isVehicleStopped(otherCarStatus);
        // Example: with Options.lockWarning(), checkUnlock and checkPower are false, so an
        // unlocked car with ignition on still gets false for unlock and power, while an open hood
        // on a stopped car sets hood to true. The lid flag also needs the EV to be unplugged, so
        // an open lid while plugged in raises nothing.
        final VehicleWarningStatus vehicleWarningResult = new VehicleWarningStatus.Builder()
                .setUnlockActive(options.checkUnlock &&
                        !securityStatus.getLockingStatus().isVehicleLocked() && isVehicleStopped && !isWalPlusPolling)
                .setPowerActive(options.checkPower && isPowerOnWarning(vehicleStatus.getPowerStatus()) && isVehicleStopped)
                .setHeadlampActive(options.checkHeadlamp && lightWarningBuilder.buildSmallLightWarning(triggerConfig.getTriggerType(), vehicleStatus, securityStatus) && isVehicleStopped)
                .setHazardActive(options.checkHazard && vehicleStatus.getLightStatus().isHazardSwitchOn() && isVehicleStopped)
                .setDoorOpenActive(options.checkDoor && doorOpenStatus.isVehicleOpened() && isVehicleStopped && !isWalPlusPolling)
                .setTrunkOpenActive(options.checkTrunk && doorOpenStatus.isTrunkOpen() && isVehicleStopped && !isWalPlusPolling)
                .setHoodOpenActive(options.checkHood && vehicleStatus.isHoodOpen() && isVehicleStopped)
                .setLidOpenActive(options.checkLid && evStatus.isLidOpen() && !evStatus.isPluggedIn() && isVehicleStopped)
                .setWindowOpenActive(options.checkWindowOpen && vehicleStatus.getWindowStatus().isVehicleWindowOpened()  && isVehicleStopped)
                .build();

        Plop.d("[VehicleWarning] Created warning: %s", vehicleWarningResult.toString());

        return vehicleWarningResult;
    }

    /**
     * Logging only. It reads the fields the rules use, plus the driver-door lock and both
     * small-light signals, so one log line shows the inputs behind each flag. It dereferences
     * every part directly, the other-status part included, so a call needs all of them present.
     */
    private void logCarstatus(final EVStatus evStatus, final SecurityStatus securityStatus, final VehicleStatus vehicleStatus, final OtherCarStatus otherCarStatus, final WarningTrigger.TriggerConfig triggerConfig, final WalkAwayLockingStatus walkAwayLockingStatus) {
        final LockingStatus lockingStatus = securityStatus.getLockingStatus();
        final PowerStatus powerStatus = vehicleStatus.getPowerStatus();
        final LightStatus lightStatus = vehicleStatus.getLightStatus();
        final DoorOpenStatus doorOpenStatus = vehicleStatus.getDoorOpenStatus();
        final WindowStatus windowStatus = vehicleStatus.getWindowStatus();
        final boolean isVehicleLocked = lockingStatus.isVehicleLocked();
        final boolean driverDoorLocked = lockingStatus.isDriverDoorLocked();
        final boolean isACCOn = powerStatus.isAccOn();
        final boolean isIgnitionOn = powerStatus.isIgnitionOn();
        final boolean isHazardSwitchOn = lightStatus.isHazardSwitchOn();
        final boolean isVehicleOpened = doorOpenStatus.isVehicleOpened();
        final boolean isHoodOpen = vehicleStatus.isHoodOpen();
        final boolean isSmallLightSwtichOn = lightStatus.isSmallLightSwitchOn();
        final boolean isSmallLightRelayOn = lightStatus.isSmallLightRelayOn();
        final boolean isTrunkOpen = doorOpenStatus.isTrunkOpen();
        final boolean isVehicleWindowOpened = windowStatus.isVehicleWindowOpened();
        final boolean isLidOpen = evStatus.isLidOpen();
        final boolean isPluggedIn = evStatus.isPluggedIn();
        final VehicleSpeed vehicleSpeed = otherCarStatus.getVehicleSpeed();
        final boolean walPlusPolling = walkAwayLockingStatus.isWalPlusPolling();
        // Arguments must match the placeholders in order: two %s for the trigger and options,
        // thirteen %b, a %s for the speed, then a final %b for polling.
        Plop.d("[VehicleWarning] Trigger: %s, Options: %s \n" +
                        "SEC-Vehicle-Locked=%b, SEC-DriverDoor-Locked=%b, \n" +
                        "VEH-Power-ACC=%b, VEH-Power-IGN=%b, VEH-Light-Hazard-On=%b, VEH-Door-Open=%b, VEH-Hood-Open=%b, VEH-Smalllight-Switch-On=%b, VEH-Smalllight-Relay-On=%b" +
                        " VEH-Trunk-Open=%b VEH-Window-Open=%b \n" +
                        "EV-Lid-Open=%b, EV-Plugged-In=%b\nOTHER-Speed=%s\nwalPlusPolling=%b",
                triggerConfig.getTriggerType(), triggerConfig.getWarningOptions().toString(),
                isVehicleLocked, driverDoorLocked,
                isACCOn, isIgnitionOn, isHazardSwitchOn, isVehicleOpened, isHoodOpen,
                isSmallLightSwtichOn, isSmallLightRelayOn, isTrunkOpen, isVehicleWindowOpened,
                isLidOpen, isPluggedIn,
                vehicleSpeed,
                walPlusPolling);
    }

    /**
     * Per-check switches read by buildWarningsFromVehicleStatus. A false switch forces its flag to
     * false no matter what the car reports.
     */
    public static class Options {

        public final boolean checkDoor;
        public final boolean checkHeadlamp;
        public final boolean checkHazard;
        public final boolean checkLid;
        public final boolean checkHood;
        public final boolean checkPower;
        public final boolean checkTrunk;
        public final boolean checkUnlock;
        /**
         * Private, but the enclosing builder still reads it directly, since a nested class's
         * private members are visible to its outer class.
         */
        private final boolean checkWindowOpen;

        /**
         * The parameter order (door, hazard, headlamp, hood, lid, power, trunk, unlock, window)
         * differs from the field order. The factory methods below pass positional booleans in this
         * order, so any reorder here must be mirrored in them.
         */
        Options(final boolean checkDoor,
                final boolean checkHazard,
                final boolean checkHeadlamp,
                final boolean checkHood,
                final boolean checkLid,
                final boolean checkPower,
                final boolean checkTrunk,
                final boolean checkUnlock,
                final boolean checkWindowOpen) {
            this.checkDoor = checkDoor;
            this.checkHeadlamp = checkHeadlamp;
            this.checkHazard = checkHazard;
            this.checkLid = checkLid;
            this.checkHood = checkHood;
            this.checkPower = checkPower;
            this.checkTrunk = checkTrunk;
            this.checkUnlock = checkUnlock;
            this.checkWindowOpen = checkWindowOpen;
        }

        public static Options all() {
            return new Options(true, true, true, true, true, true, true, true, true);
        }

        /**
         * Turns off the door, power and unlock checks and keeps the other six. With door and
         * unlock off, walk-away polling can only clear the trunk flag.
         */
        public static Options lockWarning() {
            return new VehicleWarningBuilder.Options(false, true, true, true, true, false, true, false, true);
        }

        /**
         * Copies each active flag of an earlier warning into its check, so rebuilding with these
         * options can only keep or clear those flags, never raise new ones. Example: a status with
         * only hood and hazard active gives options that check just hood and hazard.
         */
        public static Options byVehicleWarning(final VehicleWarningStatus warningStatus) {
            return new VehicleWarningBuilder.Options(
                    warningStatus.isDoorOpenActive(),
                    warningStatus.isHazardActive(),
                    warningStatus.isHeadlampActive(),
                    warningStatus.isHoodOpenActive(),
                    warningStatus.isLidOpenActive(),
                    warningStatus.isPowerActive(),
                    warningStatus.isTrunkOpenActive(),
                    warningStatus.isUnlockActive(),
                    warningStatus.isWindowOpenActive());
        }

        @Override
        public String toString() {
            return String.format("VehicleWarningOptions: checkDoor=%b, checkHazard=%b, checkHeadlamp=%b checkHood=%b, checkLid=%b, checkPower=%b, checkTrunk=%b, checkUnlock=%b, checkWindowOpen=%b", checkDoor, checkHazard, checkHeadlamp, checkHood, checkLid, checkPower, checkTrunk, checkUnlock, checkWindowOpen);
        }
    }

}
