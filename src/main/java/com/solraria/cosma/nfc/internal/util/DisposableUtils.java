package com.solraria.cosma.nfc.internal.util;

public final class DisposableUtils {


    /**
     * Dispose each given disposable that is not yet disposed.
     *
     * @param pDisposables disposables to dispose, null entries are skipped
     */
    public static void disposeAll(final io.reactivex.disposables.Disposable... pDisposables) {
        if (pDisposables.length == 0) return;

        for (io.reactivex.disposables.Disposable lDisposable : pDisposables) {
            // Null entries and already disposed ones are skipped, so repeating the call with the
            // same entries has no further effect.
            if (lDisposable != null && !lDisposable.isDisposed()) {
                lDisposable.dispose();
            }
        }
    }



}
