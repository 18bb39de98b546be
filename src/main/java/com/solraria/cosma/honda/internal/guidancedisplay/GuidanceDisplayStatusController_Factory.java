/*
 * Builds GuidanceDisplayStatusController objects by pulling a SmartAccess and a
 * GuidanceDisplayStatusParser from two providers and passing them to the controller's constructor.
 * The get path resolves both providers every time it runs, while create only wraps the providers
 * in a new factory, and newInstance lets a caller that already holds both values build the
 * controller directly.
 */
package com.solraria.cosma.honda.internal.guidancedisplay;

import com.solraria.cosma.core.SmartAccess;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GuidanceDisplayStatusController_Factory implements Factory<GuidanceDisplayStatusController> {
  private final Provider<SmartAccess> smartAccessControllerProvider;

  private final Provider<GuidanceDisplayStatusParser> guidanceDisplayStatusParserProvider;

  public GuidanceDisplayStatusController_Factory(
      Provider<SmartAccess> smartAccessControllerProvider,
      Provider<GuidanceDisplayStatusParser> guidanceDisplayStatusParserProvider) {
    this.smartAccessControllerProvider = smartAccessControllerProvider;
    this.guidanceDisplayStatusParserProvider = guidanceDisplayStatusParserProvider;
  }

  @Override
  public GuidanceDisplayStatusController get() {
    // Each call asks both providers again and constructs a new controller, so whether controllers
    // share a SmartAccess or parser depends only on what the providers hand back.
    return newInstance(smartAccessControllerProvider.get(), guidanceDisplayStatusParserProvider.get());
  }

  /**
   * No dependency is resolved here; providers are first used when get runs.
   */
  public static GuidanceDisplayStatusController_Factory create(
      Provider<SmartAccess> smartAccessControllerProvider,
      Provider<GuidanceDisplayStatusParser> guidanceDisplayStatusParserProvider) {
    return new GuidanceDisplayStatusController_Factory(smartAccessControllerProvider, guidanceDisplayStatusParserProvider);
  }

  public static GuidanceDisplayStatusController newInstance(
      SmartAccess smartAccessController,
      GuidanceDisplayStatusParser guidanceDisplayStatusParser) {
    return new GuidanceDisplayStatusController(smartAccessController, guidanceDisplayStatusParser);
  }
}
