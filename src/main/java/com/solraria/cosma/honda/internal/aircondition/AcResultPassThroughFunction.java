/*
 * Combiner for the zipWith call in ACControllerImpl.sendDataAndAwait. It discards the write's
 * RequestResult and keeps the vehicle's ACOperationResult as the command's outcome.
 */
package com.solraria.cosma.honda.internal.aircondition;

import com.solraria.cosma.core.io.RequestResult;
import com.solraria.cosma.honda.aircondition.ACOperationResult;

import io.reactivex.functions.BiFunction;

public final class AcResultPassThroughFunction implements BiFunction {
    public static final AcResultPassThroughFunction INSTANCE = new AcResultPassThroughFunction();

    private AcResultPassThroughFunction() {
    }

    @Override // io.reactivex.functions.BiFunction
    public final Object apply(Object t, Object u) {
        // Argument order must match the zipWith call: t is the RequestResult from writeData and u
        // is the awaited response. Swapping them makes these casts throw ClassCastException.
        RequestResult requestResult = (RequestResult) t;
        ACOperationResult operationResult = (ACOperationResult) u;
        return operationResult;
    }
}
