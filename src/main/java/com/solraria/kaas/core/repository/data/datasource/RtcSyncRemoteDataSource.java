/*
 * Passes RTC sync requests straight to the REST API, with no local caching or transformation.
 */
package com.solraria.kaas.core.repository.data.datasource;

import com.solraria.kaas.core.repository.RtcSyncPrivate;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.repository.net.request.RtcSyncJsonRequest;

import io.reactivex.Single;

public final class RtcSyncRemoteDataSource implements RtcSyncDataSource {
    private final RestApi api;

    public RtcSyncRemoteDataSource(RestApi api) {
        this.api = api;
    }

    @Override
    public final Single<RtcSyncPrivate> syncRtc(RtcSyncJsonRequest requestPrivate) {
        // The API's Single is returned as it is, so its errors reach the caller unchanged.
        return api.getRtcSync(requestPrivate);
    }
}
