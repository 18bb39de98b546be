/*
 * Pairs a list of virtual keys with the distinct shared device ids they use, built through the
 * nested Builder and reopened with toBuilder. Lists are kept by reference and never copied. A
 * builder from toBuilder therefore shares its id list with the bundle it came from, and any change
 * through addSharedDeviceId, or through callers mutating getSharedDeviceIds, shows in both.
 */
package com.solraria.cosma.core.internal.virtualkey;

import com.solraria.kaas.core.VirtualKeyPrivate;

import java.util.LinkedList;
import java.util.List;

final class VirtualKeyBundle {
  private final List<String> sharedDeviceIds;
  private final List<VirtualKeyPrivate> virtualKeys;

  private VirtualKeyBundle(List<String> sharedDeviceIds, List<VirtualKeyPrivate> virtualKeys) {
    this.sharedDeviceIds = sharedDeviceIds;
    this.virtualKeys = virtualKeys;
  }

  final VirtualKeyBundle.Builder toBuilder() {
    VirtualKeyBundle.Builder builder = new VirtualKeyBundle.Builder();
    builder.setSharedDeviceIds(this.sharedDeviceIds);
    builder.setVirtualKeys(this.virtualKeys);
    return builder;
  }

  final List<String> getSharedDeviceIds() {
    return this.sharedDeviceIds;
  }

  final List<VirtualKeyPrivate> getVirtualKeys() {
    return this.virtualKeys;
  }

  final static class Builder {
    /**
     * Starts as an empty list so addSharedDeviceId works without a prior set call. virtualKeys has
     * no default and stays null unless it is set.
     */
    private List<String> sharedDeviceIds = new LinkedList();
    private List<VirtualKeyPrivate> virtualKeys;

    final VirtualKeyBundle.Builder addSharedDeviceId(String sharedDeviceId) {
      // A linear contains check keeps the ids distinct; adding "A" twice leaves one entry.
      if (this.sharedDeviceIds.contains(sharedDeviceId)) {
        return this;
      } else {
        this.sharedDeviceIds.add(sharedDeviceId);
        return this;
      }
    }

    final VirtualKeyBundle.Builder setSharedDeviceIds(List<String> sharedDeviceIds) {
      this.sharedDeviceIds = sharedDeviceIds;
      return this;
    }

    final VirtualKeyBundle.Builder setVirtualKeys(List<VirtualKeyPrivate> virtualKeys) {
      this.virtualKeys = virtualKeys;
      return this;
    }

    final VirtualKeyBundle build() {
      return new VirtualKeyBundle(this.sharedDeviceIds, this.virtualKeys);
    }
  }
}
