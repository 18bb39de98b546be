/*
 * Supplies parsers to the dependency-injection framework. Both get and newInstance construct a
 * fresh parser on every call.
 */
package com.solraria.cosma.honda.internal.carstatus.walkawaylocking.parser;

import dagger.internal.Factory;

public final class WalkAwayLockingStatusParser_Factory implements Factory<WalkAwayLockingStatusParser> {
  @Override
  public WalkAwayLockingStatusParser get() {
    return newInstance();
  }

  public static WalkAwayLockingStatusParser_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static WalkAwayLockingStatusParser newInstance() {
    return new WalkAwayLockingStatusParser();
  }

  /**
   * The holder class idiom lets the JVM create the single factory on the first call to create,
   * with thread-safe initialization.
   */
  private static final class InstanceHolder {
    private static final WalkAwayLockingStatusParser_Factory INSTANCE = new WalkAwayLockingStatusParser_Factory();
  }
}
