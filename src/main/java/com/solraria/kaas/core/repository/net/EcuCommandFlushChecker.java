/*
 * Turns an HTTP 422 response into an EcuCommandNeedToFlushException and passes any other response
 * on. sendEcuCommands runs it before ApiErrorHandler, so a 422 never gets that handler's generic
 * mapping.
 */
package com.solraria.kaas.core.repository.net;

import com.solraria.kaas.core.repository.exception.EcuCommandNeedToFlushException;
import com.solraria.kaas.core.repository.net.response.BaseJsonResponse;

import io.reactivex.functions.Function;

import retrofit2.Response;

final class EcuCommandFlushChecker implements Function<Response<BaseJsonResponse>, Response<BaseJsonResponse>> {
    @Override
    public Response<BaseJsonResponse> apply(Response<BaseJsonResponse> response) {
        if (response.code() == 422) {
            throw new EcuCommandNeedToFlushException();
        } else {
            return response;
        }
    }
}
