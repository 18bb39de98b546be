/*
 * Decides for the Japanese market whether a "small lights on" warning is raised. Disconnect,
 * open-door-timer and any other unlisted triggers evaluate the current lights and ignition, then
 * cache the trigger, security status and result. VEHICLE_LOCKED returns false and leaves the cache
 * unchanged. A later RESET reads the cache to decide whether the warning holds, and clears it when
 * the warning no longer holds. No vehicle status is cached, so door-close changes play no part in
 * the reset rule.
 */
package com.solraria.cosma.honda.internal.vehiclewarning.light;

import com.solraria.cosma.honda.carstatus.security.model.SecurityStatus;
import com.solraria.cosma.honda.carstatus.vehicle.model.LightStatus;
import com.solraria.cosma.honda.carstatus.vehicle.model.VehicleStatus;
import com.solraria.cosma.honda.internal.vehiclewarning.trigger.WarningTrigger;
import com.solraria.kaas.logging.Plop;

public class JapanLightWarningBuilder implements LightWarningBuilder {

    /**
     * Security status from the last evaluation, used by RESET to detect a driver-door lock.
     */
    private SecurityStatus lastSecurityStatus = null;

    /**
     * Result of the last evaluation; RESET returns false without evaluating while this is false.
     */
    private boolean lastSmallLightWarning = false;

    /**
     * Trigger of the last evaluation; it is only checked for null, because all cached triggers
     * share one reset rule.
     */
    private WarningTrigger.TriggerType lastTriggerType = null;

    /**
     * Warns when the small-light relay is on, or when the ignition is on with automatic headlights
     * on and either headlight relay active. For example, relay off, ignition on, auto on and low
     * relay on gives true; the same state with the ignition off gives false.
     */
    private boolean buildWarningForDisconnectAndOpenDoor(VehicleStatus vehicleStatus) {
        boolean ignitionOn = getIgnitionOn(vehicleStatus);
        boolean smallLightRelayOn = false;
        boolean headLightAuto = false;
        boolean headLightLowRelayOn = false;
        boolean headLightHighRelayOn = false;
        final LightStatus lightStatus = vehicleStatus.getLightStatus();
        if (lightStatus != null) {
            smallLightRelayOn = lightStatus.isSmallLightRelayOn();
            headLightAuto = lightStatus.isHeadLightAutoOn();
            headLightLowRelayOn = lightStatus.isHeadLightLowRelayOn();
            headLightHighRelayOn = lightStatus.isHeadLightHighRelayOn();
        }

        boolean smallLightWarning = false;
        if (smallLightRelayOn || (ignitionOn && headLightAuto && (headLightHighRelayOn || headLightLowRelayOn)))  {
            smallLightWarning = true;
        }

        Plop.d("[VehicleWarning][HeadlampWarning][Japan] by VEHICLE_DISCONNECT or OPEN_DOOR is %b\n" +
               "SmallLightRelayOn=%b, IgnitionOn=%b, HeadLightAuto=%b , HeadLightHighRelayOn=%b, HeadLightLowRelayOn=%b",
               smallLightWarning,
               smallLightRelayOn, ignitionOn, headLightAuto, headLightHighRelayOn, headLightLowRelayOn);

        return smallLightWarning;
    }

    /**
     * All cached triggers lead to the same reset rule, so only the presence of the cached values
     * matters here.
     */
    private boolean checkResetCondition(VehicleStatus vehicleStatus, SecurityStatus securityStatus) {
        if (lastSmallLightWarning && lastTriggerType != null && lastSecurityStatus != null) {
            return resetWarningForDisconnectAndOpenDoor(vehicleStatus, lastSecurityStatus, securityStatus);
        }

        Plop.d("[VehicleWarning][HeadlampWarning][Japan] by RESET is returning false due to " +
               "lastLightWarning=%b, lastTriggerType=%s, lastSecurityStatus=%s",
               lastSmallLightWarning, lastTriggerType, lastSecurityStatus);
        return false;

    }

    private boolean getIgnitionOn(final VehicleStatus vehicleStatus) {
        return vehicleStatus.getPowerStatus() != null ? vehicleStatus.getPowerStatus().isIgnitionOn() : false;
    }

    /**
     * Keeps the warning while the relay is on and the ignition is on; with the ignition off, it
     * needs automatic headlights off and no driver-door lock since the cached status. For example,
     * relay on, auto off, ignition off and door still unlocked gives true; once the driver door
     * goes from unlocked to locked, it gives false and the warning clears. Both security statuses
     * must carry a locking status.
     */
    private boolean resetWarningForDisconnectAndOpenDoor(VehicleStatus vehicleStatus,
                                                         SecurityStatus lastSecurityStatus,
                                                         SecurityStatus securityStatus) {
        boolean ignitionOn = getIgnitionOn(vehicleStatus);
        boolean smallLightRelayOn = false;
        boolean headLightAuto = false;
        final LightStatus lightStatus = vehicleStatus.getLightStatus();
        if (lightStatus != null) {
            smallLightRelayOn = lightStatus.isSmallLightRelayOn();
            headLightAuto = lightStatus.isHeadLightAutoOn();
        }

        boolean lastDriverDoorLocked = lastSecurityStatus.getLockingStatus().isDriverDoorLocked();
        boolean driverDoorLocked = securityStatus.getLockingStatus().isDriverDoorLocked();
        // Counts only an unlocked-to-locked change of the driver door.
        boolean doorsLockedAction = !lastDriverDoorLocked && driverDoorLocked;

        boolean isReset = false;
        if (smallLightRelayOn &&
            (!headLightAuto || ignitionOn) &&
            (ignitionOn || !doorsLockedAction)) {
            isReset = true;
        }

        Plop.d("[VehicleWarning][HeadlampWarning][Japan] by RESET is %b\n" +
               "SmallLightRelayOn=%b, HeadLightAuto=%b, IgnitionOn=%b, doorsLockedAction=%b",
               isReset, smallLightRelayOn, headLightAuto, ignitionOn, doorsLockedAction);
        return isReset;
    }

    /**
     * Passing null, null and false empties the cache, so the next RESET returns false without
     * evaluating.
     */
    private void updateLastValueCache(final WarningTrigger.TriggerType lastTriggerType,
                                      final SecurityStatus lastSecurityStatus,
                                      final boolean lastSmallLightWarning) {
        this.lastSecurityStatus = lastSecurityStatus;
        this.lastTriggerType = lastTriggerType;
        this.lastSmallLightWarning = lastSmallLightWarning;
    }

    @Override
    public boolean buildSmallLightWarning(final WarningTrigger.TriggerType triggerType, final VehicleStatus vehicleStatus, final SecurityStatus securityStatus) {
        boolean smallLightWarning = false;

        switch (triggerType) {

            case VEHICLE_DISCONNECT:
            case OPEN_DOOR_TIMER:
            // Unlisted trigger types share this branch; RESET and VEHICLE_LOCKED still reach their
            // own cases, because Java matches case labels regardless of where default is placed.
            default:
                smallLightWarning = buildWarningForDisconnectAndOpenDoor(vehicleStatus);
                updateLastValueCache(triggerType, securityStatus, smallLightWarning);
                break;
            case VEHICLE_LOCKED:
                // VEHICLE_LOCKED is not triggered for this selected market setting
                Plop.d("[VehicleWarning][HeadlampWarning][Japan] by VEHICLE_LOCKED is not triggered for selected market setting");
                // Returns the initial false without touching the cache, so a warning from an
                // earlier trigger can still be checked by a later RESET.
                break;
            case RESET:
                smallLightWarning = checkResetCondition(vehicleStatus, securityStatus);
                // The cache is kept while the warning holds, so later RESETs compare with the
                // security status from the original trigger.
                if (!smallLightWarning) {
                    updateLastValueCache(null, null, false);
                }
                break;

        }

        return smallLightWarning;
    }
}
