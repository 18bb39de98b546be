package com.solraria.cosma.honda.internal.remotecharge;

import com.solraria.cosma.core.io.RequestResult;
import com.solraria.cosma.honda.remotecharge.ChargeResponse;
import com.solraria.kaas.logging.Plop;

public final class LoggingChargeResponseSelector implements g.a.h0.b_2 {
    public static final LoggingChargeResponseSelector INSTANCE = new LoggingChargeResponseSelector();

    private LoggingChargeResponseSelector() {
    }

    @Override // g.a.h0.b_2
    public final Object a(Object writeResult, Object receivedResponse) {
        RequestResult result = (RequestResult) writeResult;
        ChargeResponse response = (ChargeResponse) receivedResponse;
        Plop.d("[Charge] Setting max charge values with response for WRITE: %s and RECEIVED: %s", result, response);
        return response;
    }
}
