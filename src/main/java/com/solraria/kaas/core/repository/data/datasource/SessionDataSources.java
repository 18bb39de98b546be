/*
 * Builds session data sources backed by RestSessionRepository around the held REST API. Unlike the
 * other holders here, it is not Parcelable.
 */
package com.solraria.kaas.core.repository.data.datasource;

import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.security.core.RestSessionRepository;

public class SessionDataSources {
    private final RestApi api;

    public SessionDataSources(RestApi api) {
        this.api = api;
    }

    public final SessionDataSource createSessionDataSource() {
        return (SessionDataSource) (new RestSessionRepository(this.api));
    }
}
