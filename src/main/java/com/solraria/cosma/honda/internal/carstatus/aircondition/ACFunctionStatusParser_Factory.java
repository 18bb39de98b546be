/*
 * Supplies ACFunctionStatusParser instances through Dagger's Factory interface; create() returns
 * one shared factory object, while get() builds a new parser on every call.
 */
package com.solraria.cosma.honda.internal.carstatus.aircondition;

import dagger.internal.Factory;

public final class ACFunctionStatusParser_Factory implements Factory<ACFunctionStatusParser> {
  private static final ACFunctionStatusParser_Factory INSTANCE = new ACFunctionStatusParser_Factory();

  public static ACFunctionStatusParser_Factory create() {
    return INSTANCE;
  }

  public static ACFunctionStatusParser newInstance() {
    return new ACFunctionStatusParser();
  }

  @Override
  public ACFunctionStatusParser get() {
      return newInstance();
  }
}
