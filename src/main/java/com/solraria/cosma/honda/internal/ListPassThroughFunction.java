/*
 * RxJava mapping function that passes a list to
 * CosmaHondaControllerImpl.access$showErrorAndDefault and then returns the very same list. It can
 * sit in a map step purely for that call's side effect.
 */
package com.solraria.cosma.honda.internal;

import io.reactivex.functions.Function;

import java.util.List;

public final class ListPassThroughFunction implements Function {
    public static final ListPassThroughFunction INSTANCE = new ListPassThroughFunction();

    private ListPassThroughFunction() {
    }

    @Override // io.reactivex.functions.Function
    public final Object apply(Object obj) {
        List it = (List) obj;
        // The return value of the call is ignored; the list reaches the next stage unchanged.
        CosmaHondaControllerImpl.access$showErrorAndDefault(it);
        return it;
    }
}
