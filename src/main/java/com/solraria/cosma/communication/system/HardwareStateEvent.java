package com.solraria.cosma.communication.system;

import androidx.annotation.Keep;

/**
 * A marking interface to describe an event from hardware.
 */
@Keep
public interface HardwareStateEvent {

}
