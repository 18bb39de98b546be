/*
 * Connects the module's NFC plugin method to the framework's Factory interface. get obtains a
 * Context from the injected provider and hands it to the static helper, which calls the module and
 * rejects a null result.
 */
package com.solraria.cosma.honda.internal.dagger;

import android.content.Context;

import com.solraria.cosma.nfc.NfcPlugin;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CosmaHondaBusinessModule_ProvideNfcPluginFactory implements Factory<NfcPlugin> {
  private final CosmaHondaBusinessModule module;

  private final Provider<Context> contextProvider;

  public CosmaHondaBusinessModule_ProvideNfcPluginFactory(CosmaHondaBusinessModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public NfcPlugin get() {
    // The provider is asked for a context on every call, and the module builds a new plugin each
    // time. Callers needing one shared plugin must cache it themselves.
    return provideNfcPlugin(module, contextProvider.get());
  }

  public static CosmaHondaBusinessModule_ProvideNfcPluginFactory create(
      CosmaHondaBusinessModule module, Provider<Context> contextProvider) {
    return new CosmaHondaBusinessModule_ProvideNfcPluginFactory(module, contextProvider);
  }

  public static NfcPlugin provideNfcPlugin(CosmaHondaBusinessModule instance, Context context) {
    NfcPlugin plugin = instance.provideNfcPlugin(context);
    // A null plugin stops injection here with a NullPointerException carrying this message.
    Preconditions.checkNotNull(plugin, "Cannot return null from a non-@Nullable @Provides method");
    return plugin;
  }
}
