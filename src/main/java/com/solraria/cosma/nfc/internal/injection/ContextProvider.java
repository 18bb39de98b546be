/*
 * Wraps an NfcModule as a factory whose get() returns the module's stored context, throwing at
 * once when that context is null instead of handing null on.
 */
package com.solraria.cosma.nfc.internal.injection;

public final class ContextProvider implements dagger.internal.Factory {
    private final NfcModule module;

    private ContextProvider(NfcModule instance) {
        this.module = instance;
    }

    public static ContextProvider create(NfcModule instance) {
        return new ContextProvider(instance);
    }

    @Override
    public Object get() {
        return dagger.internal.Preconditions.checkNotNull(this.module.getContext(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
