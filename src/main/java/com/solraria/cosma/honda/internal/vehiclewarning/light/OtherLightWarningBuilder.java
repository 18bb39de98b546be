/*
 * Decides the "small lights on" warning for markets outside Europe and Japan. Every trigger other
 * than VEHICLE_LOCKED and RESET is evaluated by buildWarningForDisconnectAndLocked, and the
 * trigger, both statuses and the result are cached. VEHICLE_LOCKED returns false without touching
 * the cache. A later RESET compares the cached statuses with the current ones to decide whether
 * the warning holds, and clears the cache when it does not. RESET only returns true after an
 * earlier evaluation produced a warning.
 */
package com.solraria.cosma.honda.internal.vehiclewarning.light;

import com.solraria.cosma.honda.carstatus.security.model.SecurityStatus;
import com.solraria.cosma.honda.carstatus.vehicle.model.LightStatus;
import com.solraria.cosma.honda.carstatus.vehicle.model.VehicleStatus;
import com.solraria.cosma.honda.internal.vehiclewarning.trigger.WarningTrigger;
import com.solraria.kaas.logging.Plop;

public class OtherLightWarningBuilder implements LightWarningBuilder {

    /**
     * Security status cached with the last evaluation, used by RESET to detect a driver-door lock.
     */
    private SecurityStatus lastSecurityStatus = null;

    /**
     * Result of the last evaluation; RESET returns false without evaluating while this is false.
     */
    private boolean lastSmallLightWarning = false;

    private WarningTrigger.TriggerType lastTriggerType = null;

    /**
     * Vehicle status cached with the last evaluation, used by RESET to detect the driver door
     * closing.
     */
    private VehicleStatus lastVehicleStatus = null;

    /**
     * Warns when the small-light relay is on and either the driver door is open or the ignition is
     * on; the small-light switch is not consulted. For example, relay on, door closed and ignition
     * on gives true; relay on with door closed and ignition off gives false.
     */
    private boolean buildWarningForDisconnectAndLocked(VehicleStatus vehicleStatus) {
        boolean ignitionOn = getIgnitionOn(vehicleStatus);
        boolean smallLightRelayOn = getSmallLightRelayOn(vehicleStatus);
        boolean driverDoorOpen = LightWarningUtil.getDriverDoorOpen(vehicleStatus);

        boolean smallLightWarning = false;
        if (smallLightRelayOn && driverDoorOpen || ignitionOn && smallLightRelayOn) {
            smallLightWarning = true;
        }

        Plop.d("[VehicleWarning][HeadlampWarning][Other] by VEHICLE_DISCONNECT or VEHICLE_LOCKED is %b\n" +
               "SmallLightRelayOn=%b, IgnitionOn=%b, DriverDoorOpen=%b",
               smallLightWarning, smallLightRelayOn, ignitionOn, driverDoorOpen);

        return smallLightWarning;
    }

    /**
     * All four cached values must be present, because the reset rule compares both the previous
     * vehicle and security statuses with the current ones.
     */
    private boolean checkResetCondition(VehicleStatus vehicleStatus, SecurityStatus securityStatus) {
        if (lastSmallLightWarning && lastTriggerType != null && lastSecurityStatus != null &&
            lastVehicleStatus != null)  {
            return resetWarningForDisconnectAndVehicleLocked(lastVehicleStatus, vehicleStatus,
                                                             lastSecurityStatus, securityStatus);
        }

        Plop.d("[VehicleWarning][HeadlampWarning][Other] by RESET is returning false due to " +
               "lastLightWarning=%b, lastTriggerType=%s, lastVehicleStatus=%s, " +
               "lastSecurityStatus=%s",
               lastSmallLightWarning, lastTriggerType, lastVehicleStatus, lastSecurityStatus);

        return false;
    }

    /**
     * A missing power status counts as ignition off.
     */
    private boolean getIgnitionOn(final VehicleStatus vehicleStatus) {
        return vehicleStatus.getPowerStatus() != null ? vehicleStatus.getPowerStatus().isIgnitionOn() : false;
    }

    /**
     * A missing light status counts as relay off, which rules out both a warning and a kept
     * warning.
     */
    private boolean getSmallLightRelayOn(final VehicleStatus vehicleStatus) {
        final LightStatus lightStatus = vehicleStatus.getLightStatus();
        if (lightStatus != null) {
            return lightStatus.isSmallLightRelayOn();
        }
        return false;
    }

    /**
     * Keeps the warning while the relay is on and either the ignition is on, or neither a
     * driver-door close nor a driver-door lock has happened since the cached status. For example,
     * relay on, ignition off and door going from open to closed gives false and clears the
     * warning; the same case with ignition on gives true. Both security statuses must carry a
     * locking status.
     */
    private boolean resetWarningForDisconnectAndVehicleLocked(VehicleStatus lastVehicleStatus,
                                                              VehicleStatus vehicleStatus,
                                                              SecurityStatus lastSecurityStatus,
                                                              SecurityStatus securityStatus) {
        boolean ignitionOn = getIgnitionOn(vehicleStatus);
        boolean smallLightRelayOn = getSmallLightRelayOn(vehicleStatus);


        boolean driverDoorLocked = securityStatus.getLockingStatus().isDriverDoorLocked();
        boolean lastDriverDoorLocked = lastSecurityStatus.getLockingStatus().isDriverDoorLocked();
        // Counts only an unlocked-to-locked change between the cached and current status.
        boolean driverDoorLockedAction = !lastDriverDoorLocked && driverDoorLocked;

        boolean lastDriverDoorOpen = LightWarningUtil.getDriverDoorOpen(lastVehicleStatus);
        boolean driverDoorOpen = LightWarningUtil.getDriverDoorOpen(vehicleStatus);
        // Counts only an open-to-closed change; a door that was already closed is not a close
        // action.
        boolean driverDoorCloseAction = lastDriverDoorOpen && !driverDoorOpen;

        boolean isReset = false;
        if (smallLightRelayOn &&
            (ignitionOn || !driverDoorCloseAction) &&
            (ignitionOn || !driverDoorLockedAction))  {
            isReset = true;
        }

        Plop.d("[VehicleWarning][HeadlampWarning][Other] by RESET is %b\n" +
               "SmallLightRelayOn=%b, IgnitionOn=%b, driverDoorLocked=%b, driverDoorCloseAction=%b",
               isReset, smallLightRelayOn, ignitionOn, driverDoorLockedAction,
               driverDoorCloseAction);

        return isReset;
    }

    /**
     * Passing nulls and false empties all four fields, so the next RESET returns false without
     * evaluating.
     */
    private void updateLastValueCache(final WarningTrigger.TriggerType lastTriggerType,
                                      final VehicleStatus lastVehicleStatus,
                                      final SecurityStatus lastSecurityStatus,
                                      final boolean lastSmallLightWarning) {
        this.lastSecurityStatus = lastSecurityStatus;
        this.lastTriggerType = lastTriggerType;
        this.lastVehicleStatus = lastVehicleStatus;
        this.lastSmallLightWarning = lastSmallLightWarning;
    }

    @Override
    public boolean buildSmallLightWarning(final WarningTrigger.TriggerType triggerType, final VehicleStatus vehicleStatus, final SecurityStatus securityStatus) {
        boolean smallLightWarning = false;

        switch (triggerType) {

            case VEHICLE_LOCKED:
                // VEHICLE_LOCKED is not triggered for this selected market setting
                Plop.d("[VehicleWarning][HeadlampWarning][Other] by VEHICLE_LOCKED is not triggered for selected market setting");
                // Returns the initial false and leaves the cache intact, so an earlier warning can
                // still be checked by RESET.
                break;
            case RESET:
                smallLightWarning = checkResetCondition(vehicleStatus, securityStatus);
                // The cache is kept while the warning holds, so later RESETs compare against the
                // statuses from the original trigger, not the latest ones.
                if (!smallLightWarning) {
                    updateLastValueCache(null, null, null, false);
                }
                break;
            default:
                // Disconnect, open-door-timer and any other unlisted trigger all end up here.
                smallLightWarning = buildWarningForDisconnectAndLocked(vehicleStatus);
                updateLastValueCache(triggerType, vehicleStatus, securityStatus, smallLightWarning);
                break;
        }

        return smallLightWarning;
    }
}
