/*
 * Single-constant enum used as a StartResult whose isSuccessful always returns false.
 */
package com.solraria.cosma.core.external;

import com.solraria.cosma.communication.CommunicationController;

public enum NoVirtualKeyStartResult implements CommunicationController.StartResult {

    ERROR_NO_VIRTUALKEY;

    @Override
    public final boolean isSuccessful() {
        return false;
    }
}
