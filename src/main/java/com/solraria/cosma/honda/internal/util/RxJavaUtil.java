package com.solraria.cosma.honda.internal.util;

import io.reactivex.disposables.Disposable;

/**
 * Utility methods to ease the usage of RxJava components.
 */
public class RxJavaUtil {

    /**
     * Check if the Disposables are null or disposed and if not, dispose them.
     *
     * @param disposables Disposables to be disposed.
     */
    public static void dispose(final Disposable... disposables) {
        if (disposables == null || disposables.length == 0) {
            return;
        }

        // Null entries and already disposed ones are skipped. Passing the same disposable twice,
        // or after disposal, has no further effect.
        for (final Disposable disposableToDispose : disposables) {
            if (disposableToDispose == null || disposableToDispose.isDisposed()) {
                continue;
            }
            disposableToDispose.dispose();
        }
    }

}
