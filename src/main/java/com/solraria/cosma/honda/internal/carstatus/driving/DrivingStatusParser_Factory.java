/*
 * Supplies DrivingStatusParser instances through Dagger's Factory interface; create() returns one
 * shared factory, while get() builds a new parser each time.
 */
package com.solraria.cosma.honda.internal.carstatus.driving;

import dagger.internal.Factory;

public final class DrivingStatusParser_Factory implements Factory<DrivingStatusParser> {
  private static final DrivingStatusParser_Factory INSTANCE = new DrivingStatusParser_Factory();

  public static DrivingStatusParser_Factory create() {
    return INSTANCE;
  }

  public static DrivingStatusParser newInstance() {
    return new DrivingStatusParser();
  }

  @Override
  public DrivingStatusParser get() {
      return newInstance();
  }
}
