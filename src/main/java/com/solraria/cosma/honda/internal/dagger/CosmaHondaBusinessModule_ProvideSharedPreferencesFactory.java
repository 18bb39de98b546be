/*
 * Supplies the app's private preferences file to the graph. get fetches a Context from the
 * provider, and the static helper asks the module to open the named preferences file and rejects a
 * null result.
 */
package com.solraria.cosma.honda.internal.dagger;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CosmaHondaBusinessModule_ProvideSharedPreferencesFactory implements Factory<SharedPreferences> {
  private final CosmaHondaBusinessModule module;

  private final Provider<Context> contextProvider;

  public CosmaHondaBusinessModule_ProvideSharedPreferencesFactory(CosmaHondaBusinessModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    // A fresh context is pulled on every call. The module always opens the same fixed file name,
    // so every consumer reads and writes the same stored values.
    return provideSharedPreferences(module, contextProvider.get());
  }

  public static CosmaHondaBusinessModule_ProvideSharedPreferencesFactory create(
      CosmaHondaBusinessModule module, Provider<Context> contextProvider) {
    return new CosmaHondaBusinessModule_ProvideSharedPreferencesFactory(module, contextProvider);
  }

  /**
   * Static, so code holding a module and a context can open the preferences without building this
   * factory.
   */
  public static SharedPreferences provideSharedPreferences(CosmaHondaBusinessModule instance,
      Context context) {
    SharedPreferences preferences = instance.provideSharedPreferences(context);
    // Throws NullPointerException with this message if the context returns no preferences object.
    Preconditions.checkNotNull(preferences, "Cannot return null from a non-@Nullable @Provides method");
    return preferences;
  }
}
