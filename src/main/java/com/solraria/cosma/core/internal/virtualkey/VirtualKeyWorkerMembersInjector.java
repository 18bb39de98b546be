package com.solraria.cosma.core.internal.virtualkey;

import f.b_2;

public final class VirtualKeyWorkerMembersInjector implements b_2<VirtualKeyWorker> {
  /**
   * Writes the field directly, so the worker's field must stay package-visible.
   */
  public static void injectVirtualKeys(VirtualKeyWorker instance, VirtualKeyUseCase virtualKeys) {
    instance.virtualKeys = virtualKeys;
  }
}
