/*
 * Supplies the secure preferences store: get resolves a Context, then calls
 * ServiceModule.secureStorage, which picks an encrypted store or a fallback class depending on API
 * level.
 */
package com.solraria.cosma.core.inject;

import android.content.Context;

import com.solraria.cosma.core.preferences.SharedPreferencesStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SecureStorageProvider implements Factory {
  private final ServiceModule module;

  private final Provider<Context> contextProvider;

  private SecureStorageProvider(ServiceModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static SecureStorageProvider create(ServiceModule module,
      Provider<Context> contextProvider) {
    return new SecureStorageProvider(module, contextProvider);
  }

  @Override
  public final Object get() {
    // Failures inside secureStorage are rethrown unchecked, so get may throw a checked exception
    // from the store's constructor without declaring it.
    SharedPreferencesStore instance = module.secureStorage(contextProvider.get());
    Preconditions.checkNotNull(instance, "Cannot return null from a non-@Nullable @Provides method");
    return instance;
  }
}
