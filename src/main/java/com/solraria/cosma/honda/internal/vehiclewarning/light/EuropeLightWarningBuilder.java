/*
 * Decides for the European market whether a "small lights on" warning is raised for a given
 * trigger. Disconnect, open-door-timer and locked triggers evaluate the current light, door and
 * ignition state, then cache the trigger, both statuses and the result. A later RESET call reads
 * that cache to decide whether the warning still holds. RESET only returns true after an earlier
 * non-reset call produced a warning, and a RESET that returns false empties the cache.
 */
package com.solraria.cosma.honda.internal.vehiclewarning.light;

import com.solraria.cosma.honda.carstatus.security.model.SecurityStatus;
import com.solraria.cosma.honda.carstatus.vehicle.model.LightStatus;
import com.solraria.cosma.honda.carstatus.vehicle.model.VehicleStatus;
import com.solraria.cosma.honda.internal.vehiclewarning.trigger.WarningTrigger;
import com.solraria.kaas.logging.Plop;

public class EuropeLightWarningBuilder implements LightWarningBuilder {

    /**
     * Security status cached with the last evaluation; the disconnect and timer reset rule
     * compares it with the current one to detect a driver-door lock.
     */
    private SecurityStatus lastSecurityStatus = null;

    /**
     * Result of the last disconnect, timer or locked evaluation; RESET evaluates nothing while
     * this is false.
     */
    private boolean lastSmallLightWarning = false;

    /**
     * Trigger of the last evaluation; it selects which reset rule applies and is null once a reset
     * has cleared the warning.
     */
    private WarningTrigger.TriggerType lastTriggerType = null;

    /**
     * Vehicle status cached with the last evaluation; it is compared with the current one to
     * detect the driver door closing.
     */
    private VehicleStatus lastVehicleStatus = null;

    /**
     * Warns when the small-light relay is on together with at least one of: driver door open,
     * ignition on, or small-light switch on. For example, relay on, switch off, door open and
     * ignition off gives true, while relay off gives false whatever else is set. A null light
     * status leaves both light flags false, so no warning.
     */
    private boolean buildWarningForDisconnectAndOpenDoor(VehicleStatus vehicleStatus) {
        boolean ignitionOn = getIgnitionOn(vehicleStatus);
        boolean driverDoorOpen = LightWarningUtil.getDriverDoorOpen(vehicleStatus);
        boolean smallLightSwitchOn = false;
        boolean smallLightRelayOn = false;
        final LightStatus lightStatus = vehicleStatus.getLightStatus();
        if (lightStatus != null) {
            smallLightSwitchOn = lightStatus.isSmallLightSwitchOn();
            smallLightRelayOn = lightStatus.isSmallLightRelayOn();
        }

        boolean smallLightWarning = false;
        if (driverDoorOpen && smallLightRelayOn ||
            ignitionOn && smallLightRelayOn ||
            smallLightRelayOn && smallLightSwitchOn) {
            smallLightWarning = true;
        }

        Plop.d("[VehicleWarning][HeadlampWarning][EU] by VEHICLE_DISCONNECT or OPEN_TIMER is %b\n" +
               "DriverDoorOpen=%b, SmallLightRelayOn=%b, IgnitionOn=%b, SmallLightSwitchOn=%b",
               smallLightWarning,
               driverDoorOpen, smallLightRelayOn, ignitionOn, smallLightSwitchOn);
        return smallLightWarning;
    }

    /**
     * Doors and ignition are not consulted here, and triggerType only appears in the log line. A
     * null light status yields false.
     */
    private boolean buildWarningForLockedVehicle(WarningTrigger.TriggerType triggerType, VehicleStatus vehicleStatus) {
        // If small-lights are enabled when locking and are relayed, a warning 'small lights on' has to be issued
        boolean smallLightSwitchOn = false;
        boolean smallLightRelayOn = false;

        if (vehicleStatus.getLightStatus() != null) {
            smallLightSwitchOn = vehicleStatus.getLightStatus().isSmallLightSwitchOn();
            smallLightRelayOn = vehicleStatus.getLightStatus().isSmallLightRelayOn();
        }

        boolean smallLightWarning = false;
        if (smallLightSwitchOn && smallLightRelayOn) {
            smallLightWarning = true;
        }
        Plop.d("[VehicleWarning][HeadlampWarning][EU] by %s is %b", triggerType, smallLightWarning);
        return smallLightWarning;
    }

    /**
     * Runs a reset rule only when the last evaluation warned and all three cached objects are set;
     * in every other case it returns false, and the caller then clears the cache.
     */
    private boolean checkResetCondition(VehicleStatus vehicleStatus, SecurityStatus securityStatus) {
        if (lastSmallLightWarning && lastTriggerType != null &&
            lastVehicleStatus != null && lastSecurityStatus != null) {
            // A locked trigger needs only the current status; disconnect and timer triggers
            // compare the cached statuses with the current ones.
            if (lastTriggerType.equals(WarningTrigger.TriggerType.VEHICLE_LOCKED)) {
                return checkResetForLockedVehicle(vehicleStatus);
            } else {
                return resetWarningForDisconnectAndOpenDoor(lastVehicleStatus, vehicleStatus,
                                                            lastSecurityStatus, securityStatus);
            }
        }

        Plop.d("[VehicleWarning][HeadlampWarning][EU] by RESET is returning false due to " +
               "lastLightWarning=%b, lastTriggerType=%s, lastVehicleStatus=%s, lastSecurityStatus=%s",
               lastSmallLightWarning,lastTriggerType, lastVehicleStatus, lastSecurityStatus);

        return false;
    }

    /**
     * After a locked warning, the warning stays as long as the small-light switch is on; the relay
     * is not checked here, and a null light status means false.
     */
    private boolean checkResetForLockedVehicle(VehicleStatus vehicleStatus) {
        boolean smallLightSwitchOn = vehicleStatus.getLightStatus() != null
                && vehicleStatus.getLightStatus().isSmallLightSwitchOn();
        Plop.d("[VehicleWarning][LightWarning] by RESET is %b", smallLightSwitchOn);
        return smallLightSwitchOn;
    }

    private boolean getIgnitionOn(final VehicleStatus vehicleStatus) {
        // A missing power status counts as ignition off.
        return vehicleStatus.getPowerStatus() != null ? vehicleStatus.getPowerStatus().isIgnitionOn() : false;
    }

    /**
     * Keeps the warning while the relay is on and neither a driver-door close nor a driver-door
     * lock has happened since the cached status; switch on or ignition on overrides both events.
     * For example, relay on, switch and ignition off, with the door going from open to closed,
     * gives false and clears the warning. Both security statuses must carry a locking status,
     * because it is read without a null check.
     */
    private boolean resetWarningForDisconnectAndOpenDoor(VehicleStatus lastVehicleStatus,
                                                         VehicleStatus vehicleStatus,
                                                         SecurityStatus lastSecurityStatus,
                                                         SecurityStatus securityStatus) {
        boolean ignitionOn = getIgnitionOn(vehicleStatus);
        boolean smallLightSwitchOn = false;
        boolean smallLightRelayOn = false;
        final LightStatus lightStatus = vehicleStatus.getLightStatus();
        if (lightStatus != null) {
            smallLightSwitchOn = lightStatus.isSmallLightSwitchOn();
            smallLightRelayOn = lightStatus.isSmallLightRelayOn();
        }

        boolean lastDriverDoorOpen = LightWarningUtil.getDriverDoorOpen(lastVehicleStatus);
        boolean driverDoorOpen = LightWarningUtil.getDriverDoorOpen(vehicleStatus);
        // Counts only an open-to-closed change; a door that was already closed in the cached
        // status is not a close action.
        boolean driverDoorClosedAction = lastDriverDoorOpen && !driverDoorOpen;

        boolean lastDriverDoorLocked = lastSecurityStatus.getLockingStatus().isDriverDoorLocked();
        boolean driverDoorLocked = securityStatus.getLockingStatus().isDriverDoorLocked();
        // Counts only an unlocked-to-locked change between the cached and current status.
        boolean driverDoorLockedAction = (!lastDriverDoorLocked) && driverDoorLocked;

        boolean isReset = false;
        if (smallLightRelayOn &&
            (smallLightSwitchOn || ignitionOn ||  !driverDoorClosedAction) &&
            (smallLightSwitchOn || ignitionOn ||  !driverDoorLockedAction)) {
            isReset = true;
        }

        Plop.d("[VehicleWarning][HeadlampWarning][EU] by RESET is %b\n" +
               "SmallLightRelayOn=%b, SmallLightSwitchOn=%b, IgnitionOn=%b, driverDoorClosedAction=%b, driverDoorLockedAction=%b",
               isReset, smallLightRelayOn, smallLightSwitchOn,
               ignitionOn, driverDoorClosedAction, driverDoorLockedAction);
        return isReset;
    }

    private void updateLastValueCache(final WarningTrigger.TriggerType lastTriggerType,
                                      final VehicleStatus lastVehicleStatus,
                                      final SecurityStatus lastSecurityStatus,
                                      final boolean lastSmallLightWarning) {
        this.lastVehicleStatus = lastVehicleStatus;
        this.lastSecurityStatus = lastSecurityStatus;
        this.lastTriggerType = lastTriggerType;
        this.lastSmallLightWarning = lastSmallLightWarning;
    }

    @Override
    public boolean buildSmallLightWarning(final WarningTrigger.TriggerType triggerType, final VehicleStatus vehicleStatus, final SecurityStatus securityStatus) {
        boolean smallLightWarning;

        switch (triggerType) {

            // Both triggers share one rule and cache their inputs for a later RESET.
            case VEHICLE_DISCONNECT:
            case OPEN_DOOR_TIMER:
                smallLightWarning = buildWarningForDisconnectAndOpenDoor(vehicleStatus);
                updateLastValueCache(triggerType, vehicleStatus, securityStatus, smallLightWarning);
                break;
            case VEHICLE_LOCKED:
                smallLightWarning = buildWarningForLockedVehicle(triggerType, vehicleStatus);
                updateLastValueCache(triggerType, vehicleStatus, securityStatus, smallLightWarning);
                break;
            // RESET and any unlisted trigger type go through the reset check instead of a fresh
            // evaluation.
            case RESET:
            default:
                smallLightWarning = checkResetCondition(vehicleStatus, securityStatus);
                // The cache is left untouched while the warning holds, so later RESETs keep
                // comparing against the status from the original trigger, not the latest one.
                if (!smallLightWarning) {
                    updateLastValueCache(null, null, null, false);
                }
                break;

        }

        return smallLightWarning;
    }
}
