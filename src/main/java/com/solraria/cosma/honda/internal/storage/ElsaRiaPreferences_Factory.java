/*
 * Dagger factory that builds ElsaRiaPreferences from a SharedPreferences provider: create wraps
 * the provider, and get takes one SharedPreferences from it and passes it to newInstance, which
 * calls the constructor.
 */
package com.solraria.cosma.honda.internal.storage;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * get() never caches. Every call builds a new ElsaRiaPreferences around whatever
 * SharedPreferences the provider returns at that moment.
 */
public final class ElsaRiaPreferences_Factory implements Factory<ElsaRiaPreferences> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public ElsaRiaPreferences_Factory(Provider<SharedPreferences> sharedPreferencesProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  public static ElsaRiaPreferences_Factory create(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new ElsaRiaPreferences_Factory(sharedPreferencesProvider);
  }

  /**
   * Builds the object straight from a SharedPreferences the caller already holds, with no provider
   * involved; get also goes through here.
   */
  public static ElsaRiaPreferences newInstance(SharedPreferences sharedPreferences) {
    return new ElsaRiaPreferences(sharedPreferences);
  }

  @Override
  public ElsaRiaPreferences get() {
    return newInstance(sharedPreferencesProvider.get());
  }
}
