/*
 * Supplies the REST API binding by asking ServiceModule, which returns RepositoryFactory's
 * RestApi, on every get call.
 */
package com.solraria.cosma.core.inject;

import com.solraria.kaas.core.repository.net.RestApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RestApiProvider implements Factory {
  private final ServiceModule module;

  private RestApiProvider(ServiceModule module) {
    this.module = module;
  }

  public static RestApiProvider create(ServiceModule module) {
    return new RestApiProvider(module);
  }

  @Override
  public final Object get() {
    RestApi instance = module.restApi();
    // Any null result fails here rather than reaching callers of the API.
    Preconditions.checkNotNull(instance, "Cannot return null from a non-@Nullable @Provides method");
    return instance;
  }
}
