/*
 * Dagger factory that returns a new EcuCommandPrivateDataMapper from each get call.
 */
package com.solraria.kaas.core.repository.mapper;

import dagger.internal.Factory;

public final class EcuCommandPrivateDataMapperFactory implements Factory {


  public static EcuCommandPrivateDataMapperFactory create() {
    return SingletonHolder.instance;
  }

  @Override public final Object get() {
    return new EcuCommandPrivateDataMapper();
  }

  /**
   * Holder idiom: the shared factory is created on the first create call, guarded by class
   * initialization.
   */
  static final class SingletonHolder {

    private static final EcuCommandPrivateDataMapperFactory instance = new EcuCommandPrivateDataMapperFactory();
  }
}
