/*
 * Builds an RtcController from two providers that are resolved only when get is called. Each get
 * call creates a new controller, so in-memory offsets are not shared between instances; only the
 * value saved in preferences is shared.
 */
package com.solraria.cosma.core.internal.rtc;

import androidx.work.WorkManager;

import com.solraria.cosma.core.preferences.SharedPreferencesStore;

import javax.inject.Provider;

/**
 * Factory for the {@link RtcController}
 */
public final class RtcControllerFactory implements dagger.internal.Factory {
  private final Provider<SharedPreferencesStore> settingsProvider;
  private final Provider<WorkManager> workManagerProvider;

  private RtcControllerFactory(Provider<SharedPreferencesStore> settingsProvider, Provider<WorkManager> workManagerProvider) {
    this.settingsProvider = settingsProvider;
    this.workManagerProvider = workManagerProvider;
  }

  /**
   * Static entry point, because the constructor is private.
   */
  public static RtcControllerFactory create(Provider<SharedPreferencesStore> settingsProvider, Provider<WorkManager> workManagerProvider) {
    return new RtcControllerFactory(settingsProvider, workManagerProvider);
  }

  @Override
  public final RtcController get() {
    return new RtcController(settingsProvider.get(), workManagerProvider.get());
  }
}
