/*
 * Dagger factory that creates a new EmptyClearable on each get() call. The factory itself is a
 * lazily created singleton held in InstanceHolder.
 */
package com.solraria.cosma.core.executor;

public final class EmptyClearableProvider implements dagger.internal.Factory {

  public static EmptyClearableProvider getInstance() {
    return InstanceHolder.INSTANCE;
  }

  @Override
  public Object get() {
    return new EmptyClearable();
  }

  static final class InstanceHolder {
    private static final EmptyClearableProvider INSTANCE = new EmptyClearableProvider();
  }
}
