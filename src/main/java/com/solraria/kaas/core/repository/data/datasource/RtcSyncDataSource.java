/*
 * Contract for a single RTC sync call that takes a JSON request and emits one RtcSyncPrivate
 * result.
 */
package com.solraria.kaas.core.repository.data.datasource;

import com.solraria.kaas.core.repository.RtcSyncPrivate;
import com.solraria.kaas.core.repository.net.request.RtcSyncJsonRequest;

import io.reactivex.Single;

public interface RtcSyncDataSource {
    Single<RtcSyncPrivate> syncRtc(RtcSyncJsonRequest request);
}
