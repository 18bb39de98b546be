/*
 * Dagger member injection for VirtualKeyWorker: writes the use case straight into its
 * package-visible field.
 */
package com.solraria.cosma.core.internal.virtualkey;

import dagger.MembersInjector;

public final class VirtualKeyWorkerMembersInjector {
  public static void injectVirtualKeys(VirtualKeyWorker instance, VirtualKeyUseCase virtualKeys) {
    instance.virtualKeys = virtualKeys;
  }
}
