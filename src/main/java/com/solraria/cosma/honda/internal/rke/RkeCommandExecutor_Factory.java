/*
 * Supplies RkeCommandExecutor instances for Dagger, building a new one from the provider's
 * CommandExecutor on each get call. newInstance takes an Object and casts it, so passing any other
 * type fails with ClassCastException.
 */
package com.solraria.cosma.honda.internal.rke;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RkeCommandExecutor_Factory implements Factory<RkeCommandExecutor> {
  private final Provider<CommandExecutor> commandExecutorProvider;

  public RkeCommandExecutor_Factory(Provider<CommandExecutor> commandExecutorProvider) {
    this.commandExecutorProvider = commandExecutorProvider;
  }

  @Override
  public RkeCommandExecutor get() {
    return newInstance(commandExecutorProvider.get());
  }

  public static RkeCommandExecutor_Factory create(
      Provider<CommandExecutor> commandExecutorProvider) {
    return new RkeCommandExecutor_Factory(commandExecutorProvider);
  }

  public static RkeCommandExecutor newInstance(Object commandExecutor) {
    return new RkeCommandExecutor((CommandExecutor) commandExecutor);
  }
}
