/*
 * Supplies RkeInfoControllerImpl instances for Dagger: get asks the provider for a SmartAccess on
 * each call and builds a new controller. The static newInstance gives code outside this package a
 * way around the package-private constructor.
 */
package com.solraria.cosma.honda.internal.rke;

import com.solraria.cosma.core.SmartAccess;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RkeInfoControllerImpl_Factory implements Factory<RkeInfoControllerImpl> {
  private final Provider<SmartAccess> smartAccessProvider;

  public RkeInfoControllerImpl_Factory(Provider<SmartAccess> smartAccessProvider) {
    this.smartAccessProvider = smartAccessProvider;
  }

  @Override
  public RkeInfoControllerImpl get() {
    return newInstance(smartAccessProvider.get());
  }

  public static RkeInfoControllerImpl_Factory create(Provider<SmartAccess> smartAccessProvider) {
    return new RkeInfoControllerImpl_Factory(smartAccessProvider);
  }

  public static RkeInfoControllerImpl newInstance(SmartAccess smartAccess) {
    return new RkeInfoControllerImpl(smartAccess);
  }
}
