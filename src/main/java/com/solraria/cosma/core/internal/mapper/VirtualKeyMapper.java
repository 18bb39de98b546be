/*
 * Copies each VirtualKeyPrivate field by field into a new SDK VirtualKey and returns a new list in
 * the input's iteration order, skipping null entries. Two fields are converted rather than copied:
 * the validity dates are wrapped in Joda DateTime, and the optional slot id becomes an int, with
 * -1 when it is absent.
 */
package com.solraria.cosma.core.internal.mapper;

import com.solraria.cosma.core.external.VirtualKey;
import com.solraria.kaas.core.VirtualKeyPrivate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Maps betweens {@link VirtualKeyPrivate} objects and SDK {@link VirtualKey} DTO
 */
public final class VirtualKeyMapper {



  /**
   * The input collection must be non-null; an empty collection yields an empty list.
   */
  public List<VirtualKey> transform(Collection<VirtualKeyPrivate> virtualKeysPrivates) {
    final List<VirtualKey> virtualKeys = new ArrayList<>();

    for (VirtualKeyPrivate virtualKeysPrivate : virtualKeysPrivates) {
      VirtualKey sdkVirtualKey = null;

      if (virtualKeysPrivate != null) {
        final VirtualKey virtualKey = new VirtualKey();
        virtualKey.setId(virtualKeysPrivate.getId());
        virtualKey.setSharedDeviceId(virtualKeysPrivate.getSharedDeviceId());
        virtualKey.setBluetoothName(virtualKeysPrivate.getBluetoothName());
        virtualKey.setEcuMessageVersion(virtualKeysPrivate.getEcuMessageVersion());
        virtualKey.setVirtualKeyVersion(virtualKeysPrivate.getVirtualKeyVersion());
        virtualKey.setSerialNumber(virtualKeysPrivate.getSerialNumber());
        // Joda's DateTime(Object) accepts several date representations, and a null value would
        // give the current time rather than fail.
        virtualKey.setValidityStartDate(new DateTime(virtualKeysPrivate.getValidityStartDate()));
        virtualKey.setValidityEndDate(new DateTime(virtualKeysPrivate.getValidityEndDate()));
        virtualKey.setFlagClientDevicePublicKeyOnline(virtualKeysPrivate.isFlagClientDevicePublicKeyOnline());
        virtualKey.setClientDeviceActionsAllowed(virtualKeysPrivate.getClientDeviceActionsAllowed());
        virtualKey.setClientDeviceNumberOfActionsAllowed(virtualKeysPrivate.getClientDeviceNumberOfActionsAllowed());
        virtualKey.setSharedDevicePublicKey(virtualKeysPrivate.getSharedDevicePublicKey());
        virtualKey.setSharedDeviceModuleType(virtualKeysPrivate.getSharedDeviceModuleType());
        virtualKey.setSignatureMiddleware(virtualKeysPrivate.getSignatureMiddleware());
        virtualKey.setDeviceFilterKey(virtualKeysPrivate.getDeviceFilterKey());
        virtualKey.setServiceUUID(virtualKeysPrivate.getServiceUUID());
        // Number.intValue truncates to int, so a slot id of 3L maps to 3, and a missing slot id
        // maps to the sentinel -1.
        Number slotId = virtualKeysPrivate.getSlotId();
        virtualKey.setSlotId(slotId != null ? slotId.intValue(): -1);
        sdkVirtualKey = virtualKey;
      }
      if (sdkVirtualKey != null) {
        virtualKeys.add(sdkVirtualKey);
      }
    }

    return virtualKeys;
  }

}
