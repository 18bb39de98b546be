/*
 * Implements the session data source by passing open-session and update-client-device requests
 * straight to the REST API and returning its Single unchanged. It also provides a static helper
 * that renders bytes as lowercase hex.
 */
package com.solraria.kaas.core.security.core;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solraria.kaas.core.repository.data.datasource.SessionDataSource;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.repository.net.request.OpenSessionJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;
import com.solraria.kaas.core.repository.net.response.OpenSessionJsonResponse;

import io.reactivex.Single;

public final class RestSessionRepository implements SessionDataSource {

    @NonNull
    private final RestApi api;

    public RestSessionRepository(@NonNull final RestApi api) {
        this.api = api;
    }

    @NonNull
    @Override
    public Single<OpenSessionJsonResponse> openSession(@NonNull final OpenSessionJsonRequest data) {
        return api.openSession(data);
    }

    @NonNull
    @Override
    public Single<Boolean> updateClientDevice(@NonNull final UpdateClientDeviceJsonRequest data) {
        return api.updateClientDevice(data);
    }

    @NonNull
    @CheckResult
    public static String toHex(@Nullable final byte[] data) {
        // Reserves two characters per byte plus a little slack, and null falls back to a small
        // default; both null and empty input yield an empty string.
        final StringBuilder builder = new StringBuilder(data != null ? 2 + (data.length << 1) : 16);
        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                // Adding 0x100 forces three hex digits, so dropping the first keeps the leading
                // zero. Byte 0x0A gives 266, then "10a", then "0a"; byte -1 masks to 255, then
                // 511, "1ff" and "ff".
                builder.append(Integer.toString((data[i] & 0xFF) + 0x100, 16).substring(1));
            }
        }
        return builder.toString();
    }
}
