/*
 * Supplies AnsbackControllerImpl instances for Dagger: get asks the provider for a CommandExecutor
 * on every call and builds a new controller. newInstance accepts an Object and casts it, so
 * passing anything other than a CommandExecutor fails with ClassCastException.
 */
package com.solraria.cosma.honda.internal.rke;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AnsbackControllerImpl_Factory implements Factory<AnsbackControllerImpl> {
  private final Provider<CommandExecutor> commandExecutorProvider;

  public AnsbackControllerImpl_Factory(Provider<CommandExecutor> commandExecutorProvider) {
    this.commandExecutorProvider = commandExecutorProvider;
  }

  @Override
  public AnsbackControllerImpl get() {
    return newInstance(commandExecutorProvider.get());
  }

  public static AnsbackControllerImpl_Factory create(
      Provider<CommandExecutor> commandExecutorProvider) {
    return new AnsbackControllerImpl_Factory(commandExecutorProvider);
  }

  public static AnsbackControllerImpl newInstance(Object commandExecutor) {
    return new AnsbackControllerImpl((CommandExecutor) commandExecutor);
  }
}
