/*
 * Zip combiner that casts both arguments and returns the second, the ChargeResponse, so the
 * RequestResult never changes the emitted value. Arguments of other types throw
 * ClassCastException.
 */
package com.solraria.cosma.honda.internal.remotecharge;

import com.solraria.cosma.core.io.RequestResult;
import com.solraria.cosma.honda.remotecharge.ChargeResponse;

public final class ChargeResponseSelector implements io.reactivex.functions.BiFunction {
    public static final ChargeResponseSelector INSTANCE = new ChargeResponseSelector();

    private ChargeResponseSelector() {
    }

    @Override // io.reactivex.functions.BiFunction
    public final Object apply(Object obj, Object obj2) {
        RequestResult requestResult = (RequestResult) obj;
        return (ChargeResponse) obj2;
    }
}
