package com.solraria.kaas.core.repository.net;

import com.solraria.kaas.core.repository.exception.ApiException;
import com.solraria.kaas.core.repository.exception.ApiUnauthorizedException;
import com.solraria.kaas.core.repository.net.response.BaseJsonResponse;

import e.g.d.f_2;

import g.a.h0.g_2;

import java.io.IOException;

import m.j_2;
import m.t;

/**
 * Passes a response on only when t.e() holds, and then tells connectionSubscriber true. Otherwise
 * it always throws.
 */
final class ApiErrorHandler<T> implements g_2<t<T>, t<T>> {
    @Override
    public t<T> apply(t<T> response) throws IOException {
        handleErrorResponse(response);
        return response;
    }

    private static t handleErrorResponse(t t) throws IOException {
        if (t.e()) {
            if (KaasRestClient.connectionSubscriber != null) {
                KaasRestClient.connectionSubscriber.onNext(true);
            }
            return t;
        }
        BaseJsonResponse payload = null;
        try {
            payload = new f_2().a(t.c().string(), BaseJsonResponse.class);
        } catch (e.g.d.t exception) {
            // the error body is not JSON; an HttpException follows
            (new Object[1])[0] = exception.getMessage();
        }
        // 401 is tested before the 4xx range because it falls inside it. Without a parsed payload,
        // or for t.b() outside 400–599, a j_2 carrying t is thrown.
        if (payload != null && isUnauthorizedError(t.b())) {
            throw new ApiUnauthorizedException(payload.getCode().intValue(), payload.getMessage());
        } else if (payload != null && (isClientError(t.b()) || isServerError(t.b()))) {
            throw new ApiException(payload.getCode().intValue(), payload.getMessage());
        } else {
            throw new j_2(t);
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
