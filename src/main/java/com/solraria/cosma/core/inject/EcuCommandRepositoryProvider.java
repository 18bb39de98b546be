/*
 * Builds the ECU command repository binding: get resolves a Context from its provider first, then
 * passes it to ServiceModule.ecuCommandRepository and returns the result after a null check.
 */
package com.solraria.cosma.core.inject;

import android.content.Context;

import com.solraria.kaas.core.repository.EcuCommandRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EcuCommandRepositoryProvider implements Factory {
  private final ServiceModule module;

  private final Provider<Context> contextProvider;

  private EcuCommandRepositoryProvider(ServiceModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static EcuCommandRepositoryProvider create(ServiceModule module,
      Provider<Context> contextProvider) {
    return new EcuCommandRepositoryProvider(module, contextProvider);
  }

  @Override
  public final Object get() {
    // The module reads the repository from RepositoryFactory, which ServiceModule's constructor
    // initialises before any provider can hold the module.
    EcuCommandRepository instance = module.ecuCommandRepository(contextProvider.get());
    Preconditions.checkNotNull(instance, "Cannot return null from a non-@Nullable @Provides method");
    return instance;
  }
}
