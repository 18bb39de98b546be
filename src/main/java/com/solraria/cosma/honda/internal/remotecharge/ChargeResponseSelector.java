package com.solraria.cosma.honda.internal.remotecharge;

import com.solraria.cosma.core.io.RequestResult;
import com.solraria.cosma.honda.remotecharge.ChargeResponse;

public final class ChargeResponseSelector implements g.a.h0.b_2 {
    public static final ChargeResponseSelector INSTANCE = new ChargeResponseSelector();

    private ChargeResponseSelector() {
    }

    @Override // g.a.h0.b_2
    public final Object a(Object obj, Object obj2) {
        // The write result is only cast, never used; the second argument is always returned as is.
        RequestResult requestResult = (RequestResult) obj;
        return (ChargeResponse) obj2;
    }
}
