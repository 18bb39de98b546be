/*
 * Chooses virtual keys for authentication or authorization. Each public method fetches every given
 * key again from the repository and collects the results into a list. selectCandidates then finds
 * an online candidate and a fallback candidate in that list. Authentication reduces the pair to
 * one fallback key and uses the key cache to decide between them. Authorization passes both keys
 * on as primary and secondary. An empty input list yields an empty list, so both keys are null, an
 * error is logged, and a snapshot with null keys is still returned.
 */
package com.solraria.cosma.core.internal.authentication;

import com.solraria.cosma.core.internal.authentication.desfire.VirtualKeyCache;
import com.solraria.cosma.core.internal.rtc.RtcController;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.logging.Plop;

import io.reactivex.SingleSource;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;

import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;

public final class VirtualKeySelector {
  private final VirtualKeyRepository repository;

  private final RtcController validityChecker;

  private final VirtualKeyCache keyValidator;

  VirtualKeySelector(VirtualKeyRepository
      virtualKeyRepository, RtcController rtcController,
      VirtualKeyCache virtualKeyCache) {
    repository = virtualKeyRepository;
    validityChecker = rtcController;
    keyValidator = virtualKeyCache;
  }

  private SingleSource<VirtualKeyPrivate> fetchVirtualKey(VirtualKeyPrivate vkp) {
    return repository.getVirtualKey(vkp.getId(), vkp.isFlagClientDevicePublicKeyOnline());
  }

  /**
   * With no current candidate, any key inside the window wins. Otherwise the new key wins only if
   * its validity end date is strictly later, so on a tie the key seen first stays.
   */
  private static boolean isLaterEndDate(VirtualKeyPrivate vkp, VirtualKeyPrivate candidate) {
    if (vkp == null) {
      return true;
    } else {
      return candidate.getValidityEndDate().isAfter(vkp.getValidityEndDate());
    }
  }

  private SingleSource<VirtualKeyPrivate> fetchVirtualKeyAsync(VirtualKeyPrivate vkp) {
    return repository.getVirtualKey(vkp.getId(), vkp.isFlagClientDevicePublicKeyOnline())
        .subscribeOn(Schedulers.io());
  }

  /**
   * The result depends on list order. For example, two online keys inside the window whose
   * validity ends are day 10 and day 20 give the day-20 key. The first offline key becomes the
   * fallback, and later offline keys are ignored once a fallback exists.
   */
  private SelectionResult selectCandidates(List<VirtualKeyPrivate> list) {
    Iterator iterator = list.iterator();
    VirtualKeyPrivate onlineKeyCandidate = null;
    VirtualKeyPrivate fallbackKeyCandidate = null;
    while (iterator.hasNext()) {
      VirtualKeyPrivate virtualKey = (VirtualKeyPrivate) iterator.next();
      if (virtualKey.isFlagClientDevicePublicKeyOnline()) {
        DateTime vkpValidityStart = virtualKey.getIntervalStartDate();
        DateTime vkpValidityEnd = virtualKey.getIntervalEndDate();
        Object[] logArgs = new Object[] {virtualKey.getId(), virtualKey.getIntervalStartDate().toString(),
            virtualKey.getIntervalEndDate().toString(), virtualKey.isFlagClientDevicePublicKeyOnline(),
            virtualKey.getSerialNumber()};
        if (vkpValidityStart == null || vkpValidityEnd == null) {
          // An online key without an interval resets the online candidate and becomes the fallback
          onlineKeyCandidate = null;
          fallbackKeyCandidate = virtualKey;
        } else if (validityChecker.isWithinWindow(vkpValidityStart, vkpValidityEnd)
            && isLaterEndDate(onlineKeyCandidate, virtualKey)) {
          onlineKeyCandidate = virtualKey;
        }
      } else if (fallbackKeyCandidate == null) {
        fallbackKeyCandidate = virtualKey;
      }
    }
    return new SelectionResult(onlineKeyCandidate, fallbackKeyCandidate);
  }

  private AuthenticationSnapshot buildAuthenticationSelection(List list) {
    SelectionResult selectionResult = selectCandidates(list);
    VirtualKeyPrivate primaryKey = selectionResult.onlineKey;
    VirtualKeyPrivate fallbackKey = selectionResult.fallbackKey;
    // If the cache contains the online candidate, the selection's fallback is kept. Otherwise a
    // non-null online candidate replaces it.
    boolean isOffline = keyValidator.contains(primaryKey);
    (new Object[1])[0] = Boolean.valueOf(isOffline);
    if (primaryKey != null && !isOffline) {
      fallbackKey = primaryKey;
    }
    if (fallbackKey != null) {
      Object[] logArgs = new Object[] {fallbackKey.getId(), fallbackKey.isFlagClientDevicePublicKeyOnline(), fallbackKey.getSerialNumber()};
    } else {
      // Only a log entry results; the snapshot is still built, with a null fallback key.
      Plop.e("No valid Virtual Key available.");
    }
    return new AuthenticationSnapshot.AuthenticationSnapshotBuilder().setFallbackKey(fallbackKey).build();
  }

  private AuthenticationSnapshot buildAuthorizationSelection(List list) {
    SelectionResult selectionResult = selectCandidates(list);
    VirtualKeyPrivate primaryKey = selectionResult.onlineKey;
    VirtualKeyPrivate secondaryKey = selectionResult.fallbackKey;
    // Both keys are still passed to the builder even when both are null.
    if (primaryKey == null && secondaryKey == null) {
      Plop.e("No valid Virtual Key available.");
    }
    if (primaryKey != null) {
      Object[] primaryLogArgs = new Object[] {primaryKey.getId(), primaryKey.getSerialNumber()};
    }
    if (secondaryKey != null) {
      Object[] secondaryLogArgs = new Object[] {secondaryKey.getId(), secondaryKey.getSerialNumber()};
    }
    return new AuthenticationSnapshot.AuthenticationSnapshotBuilder().setPrimaryKey(primaryKey).setSecondaryKey(secondaryKey).build();
  }

  public final Single<AuthenticationSnapshot> selectForAuthentication(List<VirtualKeyPrivate>
      virtualKeys) {
    // Because each fetch subscribes on the io scheduler, flatMapSingle runs the fetches
    // concurrently. The list therefore follows completion order rather than input order, which
    // affects selectCandidates' tie and first-offline-key rules.
    return Flowable.fromIterable(virtualKeys).flatMapSingle(vkp -> fetchVirtualKeyAsync(vkp)).toList().map(list -> buildAuthenticationSelection(list));
  }

  public final Single<AuthenticationSnapshot> selectForAuthorization(List<VirtualKeyPrivate>
      virtualKeys) {
    // No scheduler is applied here, so fetches run on whatever thread the repository's Singles
    // use.
    return Flowable.fromIterable(virtualKeys).flatMapSingle(vkp -> fetchVirtualKey(vkp)).toList().map(list -> buildAuthorizationSelection(list));
  }

  /**
   * Either field may be null when no key of that kind qualified.
   */
  static final class SelectionResult {
    private final VirtualKeyPrivate onlineKey;

    private final VirtualKeyPrivate fallbackKey;

    private SelectionResult(VirtualKeyPrivate onlineKey, VirtualKeyPrivate fallbackKey) {
      this.onlineKey = onlineKey;
      this.fallbackKey = fallbackKey;
    }
  }

}
