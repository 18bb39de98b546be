/*
 * Copies the nine warning flags of a VehicleWarningStatus into a flat map for JavaScript.
 */
package com.elsaria.mapping;

import com.solraria.cosma.honda.carstatus.vehiclewarning.model.VehicleWarningStatus;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

public class VehicleWarningMapper {

	/**
	 * The status must be non-null; there is no empty-map fallback as in CarStatusMapper. Keys drop
	 * the "is" prefix, so isHazardActive() becomes hazardActive. Each value is copied unchanged,
	 * so an active door warning arrives as doorOpenActive: true.
	 */
	public static WritableMap convertVehicleWarningStatus(
			VehicleWarningStatus vehicleWarningStatus) {

		WritableMap vehicleWarningStatusJson = Arguments.createMap();
		vehicleWarningStatusJson.putBoolean("doorOpenActive",
				vehicleWarningStatus.isDoorOpenActive());
		vehicleWarningStatusJson.putBoolean("hazardActive",
				vehicleWarningStatus.isHazardActive());
		vehicleWarningStatusJson.putBoolean("headlampActive",
				vehicleWarningStatus.isHeadlampActive());
		vehicleWarningStatusJson.putBoolean("hoodOpenActive",
				vehicleWarningStatus.isHoodOpenActive());
		vehicleWarningStatusJson.putBoolean("lidOpenActive",
				vehicleWarningStatus.isLidOpenActive());
		vehicleWarningStatusJson.putBoolean("powerActive",
				vehicleWarningStatus.isPowerActive());
		vehicleWarningStatusJson.putBoolean("trunkOpenActive",
				vehicleWarningStatus.isTrunkOpenActive());
		vehicleWarningStatusJson.putBoolean("unlockActive",
				vehicleWarningStatus.isUnlockActive());
		vehicleWarningStatusJson.putBoolean("windowOpenActive",
				vehicleWarningStatus.isWindowOpenActive());

		return vehicleWarningStatusJson;
	}

}
