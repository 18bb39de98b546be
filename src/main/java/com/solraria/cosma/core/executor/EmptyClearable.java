/*
 * Clearable that always delivers use-case results on the Android main thread.
 */
package com.solraria.cosma.core.executor;

import io.reactivex.Scheduler;

public final class EmptyClearable implements Clearable {
  @Override
  public Scheduler clear() {
    return io.reactivex.android.schedulers.AndroidSchedulers.mainThread();
  }
}
