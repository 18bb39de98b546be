/*
 * Supplies GuidanceDisplayStatusParser objects, which need no dependencies, and every create call
 * returns one shared factory object.
 */
package com.solraria.cosma.honda.internal.guidancedisplay;

import dagger.internal.Factory;

public final class GuidanceDisplayStatusParser_Factory implements Factory<GuidanceDisplayStatusParser> {
  @Override
  public GuidanceDisplayStatusParser get() {
    return newInstance();
  }

  public static GuidanceDisplayStatusParser_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static GuidanceDisplayStatusParser newInstance() {
    return new GuidanceDisplayStatusParser();
  }

  /**
   * The holder class builds the single factory when create first touches it, using JVM class
   * initialisation for one-time setup.
   */
  private static final class InstanceHolder {
    private static final GuidanceDisplayStatusParser_Factory INSTANCE = new GuidanceDisplayStatusParser_Factory();
  }
}
