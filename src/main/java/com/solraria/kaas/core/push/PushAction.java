package com.solraria.kaas.core.push;

import androidx.annotation.Keep;

/**
 * Push message actions.
 */
@Keep
public enum PushAction {

    /**
     * The only action defined; PushMessage holds one of these or null.
     */
    VIRTUAL_KEY_UPDATE

}
