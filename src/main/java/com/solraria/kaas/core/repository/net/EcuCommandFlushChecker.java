package com.solraria.kaas.core.repository.net;

import com.solraria.kaas.core.repository.exception.EcuCommandNeedToFlushException;
import com.solraria.kaas.core.repository.net.response.BaseJsonResponse;

import g.a.h0.g_2;

import m.t;

/**
 * A 422 from t.b() becomes EcuCommandNeedToFlushException. Every other response passes on
 * unchanged.
 */
final class EcuCommandFlushChecker implements g_2<t<BaseJsonResponse>, t<BaseJsonResponse>> {
    @Override
    public t<BaseJsonResponse> apply(t<BaseJsonResponse> response) {
        if (response.b() == 422) {
            throw new EcuCommandNeedToFlushException();
        } else {
            return response;
        }
    }
}
