/*
 * Checks each Retrofit response and turns a failed one into an exception. A successful response
 * pushes true to KaasRestClient.connectionSubscriber, if one is set, and passes through unchanged.
 * Otherwise the error body is parsed with Gson as a BaseJsonResponse, and the status code picks
 * the exception, which carries the payload's code and message. Without a usable payload,
 * HttpException is thrown.
 */
package com.solraria.kaas.core.repository.net;

import com.solraria.kaas.core.repository.exception.ApiException;
import com.solraria.kaas.core.repository.exception.ApiUnauthorizedException;
import com.solraria.kaas.core.repository.net.response.BaseJsonResponse;

import com.google.gson.Gson;

import io.reactivex.functions.Function;

import java.io.IOException;

import retrofit2.HttpException;
import retrofit2.Response;

final class ApiErrorHandler<T> implements Function<Response<T>, Response<T>> {
    @Override
    public Response<T> apply(Response<T> response) throws IOException {
        handleErrorResponse(response);
        return response;
    }

    private static Response handleErrorResponse(Response t) throws IOException {
        if (t.isSuccessful()) {
            if (KaasRestClient.connectionSubscriber != null) {
                KaasRestClient.connectionSubscriber.onNext(true);
            }
            return t;
        }
        BaseJsonResponse payload = null;
        try {
            payload = new Gson().fromJson(t.errorBody().string(), BaseJsonResponse.class);
        } catch (com.google.gson.JsonSyntaxException exception) {
            // the error body is not JSON; an HttpException follows
        }
        // 401 is tested before the 400 to 499 range it also belongs to. A 404 with a JSON body
        // gives ApiException, while a 302 or a non-JSON body gives HttpException.
        if (payload != null && isUnauthorizedError(t.code())) {
            throw new ApiUnauthorizedException(payload.getCode().intValue(), payload.getMessage());
        } else if (payload != null && (isClientError(t.code()) || isServerError(t.code()))) {
            throw new ApiException(payload.getCode().intValue(), payload.getMessage());
        } else {
            throw new HttpException(t);
        }
    }

    private static boolean isServerError(int i) {
        return i >= 500 && i < 600;
    }

    private static boolean isUnauthorizedError(int i) {
        return i == 401;
    }

    private static boolean isClientError(int i) {
        return i >= 400 && i < 500;
    }
}
