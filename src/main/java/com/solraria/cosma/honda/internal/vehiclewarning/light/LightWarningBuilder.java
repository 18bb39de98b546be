/*
 * Contract for market-specific rules that turn a trigger and the current vehicle and security
 * status into a yes/no small-light warning, possibly using results remembered from earlier calls.
 */
package com.solraria.cosma.honda.internal.vehiclewarning.light;

import com.solraria.cosma.honda.carstatus.security.model.SecurityStatus;
import com.solraria.cosma.honda.carstatus.vehicle.model.VehicleStatus;
import com.solraria.cosma.honda.internal.vehiclewarning.trigger.WarningTrigger;

public interface LightWarningBuilder {

    boolean buildSmallLightWarning(final WarningTrigger.TriggerType triggerType, final VehicleStatus vehicleStatus, final SecurityStatus securityStatus);

}
