/*
 * Same scheduling base as DualUseCase, except that the Flowable path takes no parameters:
 * createSingle() has none, while createObservable takes Params. The executor is protected so that
 * subclasses can use it directly. A factory that is not overridden throws
 * UnsupportedOperationException when the matching execute method is called.
 */
package com.solraria.cosma.core.usecase;

import com.solraria.cosma.core.executor.Clearable;
import com.solraria.cosma.core.executor.TaskExecutor;

import io.reactivex.Flowable;
import io.reactivex.Single;

public abstract class ParameterizedUseCase<T, Params> {
  protected final TaskExecutor executor;
  private final Clearable clearable;

  protected ParameterizedUseCase(TaskExecutor executor, Clearable clearable) {
    this.executor = executor;
    this.clearable = clearable;
  }

  protected Flowable<T> createSingle() {
    throw new UnsupportedOperationException("Method not found in implementation");
  }

  protected Single<T> createObservable(Params params) {
    throw new UnsupportedOperationException("Method not found in implementation");
  }

  public final Flowable<T> executeSingle() {
    Flowable<T> itemSingle = createSingle();
    // Work is subscribed on a Scheduler wrapping the executor and observed on the scheduler from
    // clearable.clear(), which is fetched on each call.
    return itemSingle.subscribeOn(io.reactivex.schedulers.Schedulers.from(executor)).observeOn(clearable.clear());
  }

  public final Single<T> executeObservable(Params params) {
    Single<T> itemObservable = createObservable(params);
    return itemObservable.subscribeOn(io.reactivex.schedulers.Schedulers.from(executor)).observeOn(clearable.clear());
  }
}
