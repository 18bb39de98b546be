package com.solraria.cosma.core.usecase;

import com.solraria.cosma.core.executor.Clearable;
import com.solraria.cosma.core.executor.TaskExecutor;

import g.a.h_2;
import g.a.x;

/**
 * Like DualUseCase, but the single variant takes no parameters and executor is visible to
 * subclasses.
 */
public abstract class ParameterizedUseCase<T, Params> {
  protected final TaskExecutor executor;
  private final Clearable clearable;

  protected ParameterizedUseCase(TaskExecutor executor, Clearable clearable) {
    this.executor = executor;
    this.clearable = clearable;
  }

  /**
   * Default throws; subclasses that use executeSingle must override this.
   */
  protected h_2<T> createSingle() {
    throw new UnsupportedOperationException("Method not found in implementation");
  }

  protected x<T> createObservable(Params params) {
    throw new UnsupportedOperationException("Method not found in implementation");
  }

  public final h_2<T> executeSingle() {
    h_2<T> itemSingle = createSingle();
    // Each call builds a new stream routed through the task executor.
    return itemSingle.b(g.a.m0.b_2.a(executor)).a(clearable.clear());
  }

  public final x<T> executeObservable(Params params) {
    x<T> itemObservable = createObservable(params);
    return itemObservable.b(g.a.m0.b_2.a(executor)).a(clearable.clear());
  }
}
