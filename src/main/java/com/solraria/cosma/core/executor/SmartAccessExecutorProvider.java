/*
 * Dagger factory whose get() builds a new SmartAccessExecutor, and so a new thread pool, on every
 * call. The factory itself is a lazily held singleton.
 */
package com.solraria.cosma.core.executor;

public final class SmartAccessExecutorProvider implements dagger.internal.Factory {

  public static SmartAccessExecutorProvider getInstance() {
    return InstanceHolder.INSTANCE;
  }

  @Override
  public Object get() {
    return new SmartAccessExecutor();
  }

  static final class InstanceHolder {
    private static final SmartAccessExecutorProvider INSTANCE = new SmartAccessExecutorProvider();
  }
}
