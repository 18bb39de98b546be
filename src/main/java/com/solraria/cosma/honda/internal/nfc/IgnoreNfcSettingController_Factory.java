/*
 * Creates IgnoreNfcSettingController objects from an NfcPlugin provider and an ElsaRiaPreferences
 * provider. The get method resolves both providers and hands the results to newInstance, create
 * wraps the providers in a new factory, and newInstance builds the controller from values the
 * caller already holds.
 */
package com.solraria.cosma.honda.internal.nfc;

import com.solraria.cosma.honda.internal.storage.ElsaRiaPreferences;
import com.solraria.cosma.nfc.NfcPlugin;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IgnoreNfcSettingController_Factory implements Factory<IgnoreNfcSettingController> {
  private final Provider<NfcPlugin> nfcPluginProvider;

  private final Provider<ElsaRiaPreferences> preferencesProvider;

  public IgnoreNfcSettingController_Factory(Provider<NfcPlugin> nfcPluginProvider,
      Provider<ElsaRiaPreferences> preferencesProvider) {
    this.nfcPluginProvider = nfcPluginProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public IgnoreNfcSettingController get() {
    // Every call yields a separate controller with its own disposable for start, so controllers
    // from repeated gets do not share that subscription state.
    return newInstance(nfcPluginProvider.get(), preferencesProvider.get());
  }

  public static IgnoreNfcSettingController_Factory create(Provider<NfcPlugin> nfcPluginProvider,
      Provider<ElsaRiaPreferences> preferencesProvider) {
    return new IgnoreNfcSettingController_Factory(nfcPluginProvider, preferencesProvider);
  }

  public static IgnoreNfcSettingController newInstance(NfcPlugin nfcPlugin,
      ElsaRiaPreferences preferences) {
    return new IgnoreNfcSettingController(nfcPlugin, preferences);
  }
}
