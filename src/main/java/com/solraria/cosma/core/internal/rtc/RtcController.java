/*
 * Keeps the offset between the device clock and the server clock, in milliseconds, both in memory
 * and in preferences. It uses that offset to decide whether the estimated server time falls inside
 * a validity window. RtcSyncWorker, scheduled here through WorkManager either hourly or once,
 * fetches the server time and calls updateTimeDifference. isWithinWindow reloads the stored offset
 * while the in-memory one is still null, so a new instance reuses the last synced value. All
 * scheduled work shares one tag, which cancelSync uses to stop it.
 */
package com.solraria.cosma.core.internal.rtc;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.solraria.cosma.core.preferences.SharedPreferencesStore;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Controller to track the time delta between the server time and the local device time.
 */
public class RtcController {
  private final SharedPreferencesStore settings;
  private final WorkManager workManager;
  private static final String SYNC_WORK_NAME = RtcController.class.getCanonicalName() + ".SMARTACCESS_RTC_SYNC";
  /**
   * Null until a sync sets it or isWithinWindow first loads it from preferences.
   */
  private Long timeDifference;

  public RtcController(SharedPreferencesStore settings, WorkManager workManager) {
    this.settings = settings;
    this.workManager = workManager;
    this.timeDifference = null;
  }

  public final void schedulePeriodicSync() {
    // Make sure we don't schedule several work
    workManager.cancelAllWorkByTag(SYNC_WORK_NAME);
    Constraints.Builder constraintsBuilder = new Constraints.Builder();
    constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
    Constraints constraints = constraintsBuilder.build();
    // Both this request and the one-time request need a connected network, so WorkManager holds
    // them while the device is offline.
    PeriodicWorkRequest refreshWork =
            (PeriodicWorkRequest) new PeriodicWorkRequest.Builder(RtcSyncWorker.class, 1, TimeUnit.HOURS).setConstraints(constraints)
                    .addTag(SYNC_WORK_NAME).build();
    workManager.enqueue(refreshWork);
  }

  final void updateTimeDifference(long timestamp) {
    long currentTimestamp = System.currentTimeMillis();

    // Positive when the device clock runs ahead: a device time of 1,000,000 ms and a server time
    // of 990,000 ms give 10,000.
    timeDifference = currentTimestamp - timestamp;

    settings.setLongValue(SharedPreferencesStore.PreferenceKey.RTC_TIME_DIFF, this.timeDifference);
  }

  public final boolean isWithinWindow(DateTime notBefore, DateTime notAfter) {
    if (timeDifference == null) {
      timeDifference = settings.getLongValue(SharedPreferencesStore.PreferenceKey.RTC_TIME_DIFF);
    }
    final long currentTimestamp = System.currentTimeMillis();
    // Subtracting the offset estimates the server time; with an offset of 10,000 and a device time
    // of 1,000,000, the instant checked is 990,000 in UTC.
    final DateTime dt = new DateTime(currentTimestamp - timeDifference, DateTimeZone.UTC);

    // Both bounds are exclusive, so an instant exactly equal to notBefore or notAfter counts as
    // outside the window.
    return notBefore.isBefore(dt) && notAfter.isAfter(dt);
  }

  public final void cancelSync() {
    workManager.cancelAllWorkByTag(SYNC_WORK_NAME);
  }

  /**
   * Unlike schedulePeriodicSync, this does not cancel first, so the run is added alongside any
   * periodic work under the same tag.
   */
  final void scheduleOneTimeSync() {
    Constraints.Builder constraintsBuilder = new Constraints.Builder();
    constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
    Constraints constraints = constraintsBuilder.build();
    OneTimeWorkRequest refreshWork =
            (OneTimeWorkRequest) new OneTimeWorkRequest.Builder(RtcSyncWorker.class).setConstraints(constraints)
                    .addTag(SYNC_WORK_NAME).build();
    workManager.enqueue(refreshWork);
  }
}
