package com.elsaria.common;

public class Disposables {

    /**
     * Skips null entries and ones already reporting disposed. A null or empty argument does
     * nothing.
     */
    public static void disposeAll(final g.a.e0.c_2... disposables) {
        if (disposables == null || disposables.length == 0) {
            return;
        }

        for (g.a.e0.c_2 disposable : disposables) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
    }
}
