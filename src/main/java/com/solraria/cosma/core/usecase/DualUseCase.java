package com.solraria.cosma.core.usecase;

import com.solraria.cosma.core.executor.Clearable;
import com.solraria.cosma.core.executor.TaskExecutor;

import g.a.h_2;
import g.a.x;

/**
 * Subclasses override only the variant they use; the other one throws
 * UnsupportedOperationException.
 */
public abstract class DualUseCase<T, Params> {
  private final TaskExecutor executor;
  private final Clearable clearable;

  protected DualUseCase(TaskExecutor executor, Clearable clearable) {
    this.executor = executor;
    this.clearable = clearable;
  }

  protected x<T> createObservable(Params params) {
    throw new UnsupportedOperationException("Method not found in implementation");
  }

  protected h_2<T> createSingle(Params params) {
    throw new UnsupportedOperationException("Method not found in implementation");
  }

  public final h_2<T> executeSingle(Params params) {
    h_2<T> itemSingle = createSingle(params);
    // Each call builds a new stream, routes it through the task executor and applies
    // clearable.clear().
    return itemSingle.b(g.a.m0.b_2.a(executor)).a(clearable.clear());
  }

  public final x<T> executeObservable(Params params) {
    x<T> itemObservable = createObservable(params);
    return itemObservable.b(g.a.m0.b_2.a(executor)).a(clearable.clear());
  }
}
