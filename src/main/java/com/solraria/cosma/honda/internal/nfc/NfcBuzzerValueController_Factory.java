/*
 * Provides NfcBuzzerValueController objects by resolving one ElsaRiaPreferences provider on each
 * get and passing the result to the controller constructor. The create and newInstance methods
 * offer the same construction to callers holding a provider or an already resolved preferences
 * object.
 */
package com.solraria.cosma.honda.internal.nfc;

import com.solraria.cosma.honda.internal.storage.ElsaRiaPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NfcBuzzerValueController_Factory implements Factory<NfcBuzzerValueController> {
  private final Provider<ElsaRiaPreferences> elsaRiaPreferencesProvider;

  public NfcBuzzerValueController_Factory(
      Provider<ElsaRiaPreferences> elsaRiaPreferencesProvider) {
    this.elsaRiaPreferencesProvider = elsaRiaPreferencesProvider;
  }

  @Override
  public NfcBuzzerValueController get() {
    // The provider is consulted at each get rather than when the factory is built.
    return newInstance(elsaRiaPreferencesProvider.get());
  }

  public static NfcBuzzerValueController_Factory create(
      Provider<ElsaRiaPreferences> elsaRiaPreferencesProvider) {
    return new NfcBuzzerValueController_Factory(elsaRiaPreferencesProvider);
  }

  public static NfcBuzzerValueController newInstance(
      ElsaRiaPreferences elsaRiaPreferences) {
    return new NfcBuzzerValueController(elsaRiaPreferences);
  }
}
