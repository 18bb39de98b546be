/*
 * Supplies the UserAuthenticationController that was passed into ServiceModule's constructor,
 * returning the same object on every get call.
 */
package com.solraria.cosma.core.inject;

import com.solraria.cosma.core.external.UserAuthenticationController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UserAuthenticationControllerProvider implements Factory {
  private final ServiceModule module;

  private UserAuthenticationControllerProvider(ServiceModule module) {
    this.module = module;
  }

  public static UserAuthenticationControllerProvider create(ServiceModule module) {
    return new UserAuthenticationControllerProvider(module);
  }

  @Override
  public final Object get() {
    UserAuthenticationController instance = module.userAuthenticationController();
    // ServiceModule does not check this value, so a null given to its constructor is only caught
    // here, on the first get.
    Preconditions.checkNotNull(instance, "Cannot return null from a non-@Nullable @Provides method");
    return instance;
  }
}
