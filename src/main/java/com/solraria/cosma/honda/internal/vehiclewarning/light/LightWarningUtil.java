/*
 * Reads the driver-door-open flag from a vehicle status, treating a missing door status as a
 * closed door.
 */
package com.solraria.cosma.honda.internal.vehiclewarning.light;

import com.solraria.cosma.honda.carstatus.vehicle.model.VehicleStatus;

class LightWarningUtil {
    static boolean getDriverDoorOpen(final VehicleStatus vehicleStatus) {
        return vehicleStatus.getDoorOpenStatus() != null ? vehicleStatus.getDoorOpenStatus().isDriverDoorOpen() : false;
    }
}
