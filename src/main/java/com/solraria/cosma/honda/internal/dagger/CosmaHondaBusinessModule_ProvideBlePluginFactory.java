/*
 * Connects the module's BLE plugin method to the framework's Factory interface. get pulls a
 * Context from the provider and passes it to the static helper, which calls the module and checks
 * the result.
 */
package com.solraria.cosma.honda.internal.dagger;

import android.content.Context;

import com.solraria.cosma.ble.BlePlugin;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CosmaHondaBusinessModule_ProvideBlePluginFactory implements Factory<BlePlugin> {
  private final CosmaHondaBusinessModule module;

  private final Provider<Context> contextProvider;

  public CosmaHondaBusinessModule_ProvideBlePluginFactory(CosmaHondaBusinessModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public BlePlugin get() {
    // The context is fetched on every call, and the module constructs a new plugin each time, so
    // separate get calls never share a plugin.
    return provideBlePlugin(module, contextProvider.get());
  }

  public static CosmaHondaBusinessModule_ProvideBlePluginFactory create(
      CosmaHondaBusinessModule module, Provider<Context> contextProvider) {
    return new CosmaHondaBusinessModule_ProvideBlePluginFactory(module, contextProvider);
  }

  public static BlePlugin provideBlePlugin(CosmaHondaBusinessModule instance, Context context) {
    BlePlugin plugin = instance.provideBlePlugin(context);
    // Throws NullPointerException with this message if the module returns null, instead of
    // injecting null.
    Preconditions.checkNotNull(plugin, "Cannot return null from a non-@Nullable @Provides method");
    return plugin;
  }
}
