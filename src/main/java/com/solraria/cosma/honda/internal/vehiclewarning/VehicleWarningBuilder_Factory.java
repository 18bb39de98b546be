/*
 * Dagger factory for VehicleWarningBuilder. get takes one LightWarningBuilder from the provider on
 * every call and hands it to newInstance, so each call returns a new builder. newInstance must
 * live in this package because the constructor is package-private.
 */
package com.solraria.cosma.honda.internal.vehiclewarning;

import com.solraria.cosma.honda.internal.vehiclewarning.light.LightWarningBuilder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VehicleWarningBuilder_Factory implements Factory<VehicleWarningBuilder> {
  private final Provider<LightWarningBuilder> lightWarningBuilderProvider;

  public VehicleWarningBuilder_Factory(Provider<LightWarningBuilder> lightWarningBuilderProvider) {
    this.lightWarningBuilderProvider = lightWarningBuilderProvider;
  }

  public static VehicleWarningBuilder_Factory create(
      Provider<LightWarningBuilder> lightWarningBuilderProvider) {
    return new VehicleWarningBuilder_Factory(lightWarningBuilderProvider);
  }

  public static VehicleWarningBuilder newInstance(LightWarningBuilder lightWarningBuilder) {
    return new VehicleWarningBuilder(lightWarningBuilder);
  }

  @Override
  public VehicleWarningBuilder get() {
    return newInstance(lightWarningBuilderProvider.get());
  }
}
