/*
 * Disposes any number of RxJava subscriptions in one call. It skips a null array, null entries and
 * entries already disposed.
 */
package com.elsaria.common;

public class Disposables {

    public static void dispose(final io.reactivex.disposables.Disposable... disposables) {
        if (disposables == null || disposables.length == 0) {
            return;
        }

        for (io.reactivex.disposables.Disposable disposable : disposables) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
    }
}
