package com.solraria.cosma.nfc.internal.util;

public final class DisposableUtils {


    /**
     * Dispose each given disposable that is not yet disposed.
     *
     * @param pDisposables disposables to dispose, null entries are skipped
     */
    public static void disposeAll(final g.a.e0.c_2... pDisposables) {
        if (pDisposables.length == 0) return;

        for (g.a.e0.c_2 lDisposable : pDisposables) {
            // Null entries and already disposed ones are skipped, so repeating the call with the
            // same entries has no further effect.
            if (lDisposable != null && !lDisposable.isDisposed()) {
                lDisposable.dispose();
            }
        }
    }



}
