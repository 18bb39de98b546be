/*
 * Supplies CommandExecutor instances for Dagger: get fetches a SmartAccess from the provider on
 * each call and builds a new executor, so nothing is cached here. The static newInstance lets code
 * outside this package build one despite the package-private constructor.
 */
package com.solraria.cosma.honda.internal.rke;

import com.solraria.cosma.core.SmartAccess;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CommandExecutor_Factory implements Factory<CommandExecutor> {
  private final Provider<SmartAccess> smartAccessControllerProvider;

  public CommandExecutor_Factory(Provider<SmartAccess> smartAccessControllerProvider) {
    this.smartAccessControllerProvider = smartAccessControllerProvider;
  }

  @Override
  public CommandExecutor get() {
    return newInstance(smartAccessControllerProvider.get());
  }

  public static CommandExecutor_Factory create(
      Provider<SmartAccess> smartAccessControllerProvider) {
    return new CommandExecutor_Factory(smartAccessControllerProvider);
  }

  public static CommandExecutor newInstance(SmartAccess smartAccessController) {
    return new CommandExecutor(smartAccessController);
  }
}
