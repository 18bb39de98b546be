/*
 * Zip combiner used by setMaxCharge. It logs the write result and the received ChargeResponse,
 * then returns the response, so the outcome of the write appears only in the log and not in the
 * value. Arguments of other types throw ClassCastException.
 */
package com.solraria.cosma.honda.internal.remotecharge;

import com.solraria.cosma.core.io.RequestResult;
import com.solraria.cosma.honda.remotecharge.ChargeResponse;
import com.solraria.kaas.logging.Plop;

public final class LoggingChargeResponseSelector implements io.reactivex.functions.BiFunction {
    public static final LoggingChargeResponseSelector INSTANCE = new LoggingChargeResponseSelector();

    private LoggingChargeResponseSelector() {
    }

    @Override // io.reactivex.functions.BiFunction
    public final Object apply(Object writeResult, Object receivedResponse) {
        RequestResult result = (RequestResult) writeResult;
        ChargeResponse response = (ChargeResponse) receivedResponse;
        Plop.d("[Charge] Setting max charge values with response for WRITE: %s and RECEIVED: %s", result, response);
        return response;
    }
}
