/*
 * Converts a CarStatus into the nested map JavaScript receives. securityStatus.lockingStatus holds
 * the door and trunk lock flags, and vehicleStatus holds powerStatus and windowStatus.
 * convertCarStatus builds the outer maps and delegates each leaf to a private converter. Each
 * converter returns an empty map for a null input, so the key is still present.
 */
package com.elsaria.mapping;

import com.solraria.cosma.honda.carstatus.CarStatus;
import com.solraria.cosma.honda.carstatus.security.model.LockingStatus;
import com.solraria.cosma.honda.carstatus.vehicle.model.PowerStatus;
import com.solraria.cosma.honda.carstatus.vehicle.model.WindowStatus;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

public class CarStatusMapper {

	/**
	 * carStatus and its security and vehicle status are dereferenced directly and must be
	 * non-null; only the innermost statuses may be null.
	 */
	public static WritableMap convertCarStatus(CarStatus carStatus) {
		WritableMap jsonCarStatus = Arguments.createMap();

		WritableMap jsonSecurityStatus = Arguments.createMap();
		jsonSecurityStatus.putMap("lockingStatus", convertLockingStatus(
				carStatus.getSecurityStatus().getLockingStatus()));
		jsonCarStatus.putMap("securityStatus", jsonSecurityStatus);

		WritableMap jsonVehicleStatus = Arguments.createMap();
		jsonVehicleStatus.putMap("powerStatus", convertPowerStatus(
				carStatus.getVehicleStatus().getPowerStatus()));
		jsonVehicleStatus.putMap("windowStatus", convertWindowStatus(
				carStatus.getVehicleStatus().getWindowStatus()));
		jsonCarStatus.putMap("vehicleStatus", jsonVehicleStatus);

		return jsonCarStatus;
	}

	private static WritableMap convertLockingStatus(LockingStatus lockingStatus) {
		WritableMap jsonLockingStatus = Arguments.createMap();
		// A null locking status yields {} under lockingStatus, so JavaScript finds no flag keys at
		// all rather than false values.
		if (lockingStatus == null) {
			return jsonLockingStatus;
		}
		jsonLockingStatus.putBoolean("isDriverDoorLocked",
				lockingStatus.isDriverDoorLocked());
		jsonLockingStatus.putBoolean("isAssistantDoorLocked",
				lockingStatus.isAssistantDoorLocked());
		jsonLockingStatus.putBoolean("isRearDriverDoorLocked",
				lockingStatus.isRearDriverDoorLocked());
		jsonLockingStatus.putBoolean("isRearAssistantDoorLocked",
				lockingStatus.isRearAssistantDoorLocked());
		jsonLockingStatus.putBoolean("isTrunkLocked",
				lockingStatus.isTrunkLocked());
		return jsonLockingStatus;
	}

	private static WritableMap convertPowerStatus(PowerStatus powerStatus) {
		WritableMap jsonPowerStatus = Arguments.createMap();
		if (powerStatus == null) {
			return jsonPowerStatus;
		}
		// Four power flags are copied unchanged under the same names as their getters.
		jsonPowerStatus.putBoolean("isAccOn", powerStatus.isAccOn());
		jsonPowerStatus.putBoolean("isDrivable", powerStatus.isDrivable());
		jsonPowerStatus.putBoolean("isIgnitionOn", powerStatus.isIgnitionOn());
		jsonPowerStatus.putBoolean("isStopOn", powerStatus.isStopOn());
		return jsonPowerStatus;
	}

	/**
	 * Rear windows use left/right names while front windows use driver/assistant, following the
	 * WindowStatus getters.
	 */
	private static WritableMap convertWindowStatus(WindowStatus windowStatus) {
		WritableMap jsonWindowStatus = Arguments.createMap();
		if (windowStatus == null) {
			return jsonWindowStatus;
		}
		jsonWindowStatus.putBoolean("isDriverWindowOpen",
				windowStatus.isDriverWindowOpen());
		jsonWindowStatus.putBoolean("isAssistantWindowOpen",
				windowStatus.isAssistantWindowOpen());
		jsonWindowStatus.putBoolean("isRearLeftWindowOpen",
				windowStatus.isRearLeftWindowOpen());
		jsonWindowStatus.putBoolean("isRearRightWindowOpen",
				windowStatus.isRearRightWindowOpen());
		return jsonWindowStatus;
	}

}
