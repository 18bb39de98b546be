/*
 * Base class for use cases that run their reactive work on the injected TaskExecutor and deliver
 * results on the Clearable's scheduler. Subclasses override createObservable to supply a Single or
 * createSingle to supply a Flowable. Calling an execute method whose factory was not overridden
 * throws UnsupportedOperationException at call time, before anything subscribes.
 */
package com.solraria.cosma.core.usecase;

import com.solraria.cosma.core.executor.Clearable;
import com.solraria.cosma.core.executor.TaskExecutor;

import io.reactivex.Flowable;
import io.reactivex.Single;

public abstract class DualUseCase<T, Params> {
  private final TaskExecutor executor;
  private final Clearable clearable;

  protected DualUseCase(TaskExecutor executor, Clearable clearable) {
    this.executor = executor;
    this.clearable = clearable;
  }

  protected Single<T> createObservable(Params params) {
    throw new UnsupportedOperationException("Method not found in implementation");
  }

  protected Flowable<T> createSingle(Params params) {
    throw new UnsupportedOperationException("Method not found in implementation");
  }

  public final Flowable<T> executeSingle(Params params) {
    Flowable<T> itemSingle = createSingle(params);
    // subscribeOn moves the subscription and upstream work onto the executor. observeOn then hands
    // each item to the scheduler from clearable.clear(), which is fetched anew on each execution.
    return itemSingle.subscribeOn(io.reactivex.schedulers.Schedulers.from(executor)).observeOn(clearable.clear());
  }

  public final Single<T> executeObservable(Params params) {
    Single<T> itemObservable = createObservable(params);
    return itemObservable.subscribeOn(io.reactivex.schedulers.Schedulers.from(executor)).observeOn(clearable.clear());
  }
}
