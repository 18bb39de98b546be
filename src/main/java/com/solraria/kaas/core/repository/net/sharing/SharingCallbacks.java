package com.solraria.kaas.core.repository.net.sharing;

public final class SharingCallbacks {
    /**
     * Both methods have empty bodies, so calling either has no effect.
     */
    public final void onFailure(String code) {}
    public final void onSuccess(String code) {}
}
