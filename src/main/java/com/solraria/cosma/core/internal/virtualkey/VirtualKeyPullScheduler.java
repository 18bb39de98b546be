package com.solraria.cosma.core.internal.virtualkey;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

/**
 * <h1><code>VirtualKeyPullScheduler</code></h1>
 * This class delegates all calls to the Work Manager as of the work to be done and its schedule
 */
public class VirtualKeyPullScheduler {
  /**
   * The same string is used to remove old work and to tag the new request, so both must stay equal
   * for de-duplication and cancelling.
   */
  private static final String uniqueWorkName = VirtualKeyPullScheduler.class.getCanonicalName() +
      ".SMARTACCESS_PULLING_VK";

  private final WorkManager workManager;

  public VirtualKeyPullScheduler(WorkManager workManager) {
    this.workManager = workManager;
  }


  /**
   * This method schedules the task (pulling updates) to perform in background
   */
  public final void schedulePulling() {
    // remove the work first to de-duplicate it
    workManager.cancelAllWorkByTag(uniqueWorkName);

    Constraints.Builder constraintsBuilder = new Constraints.Builder();
    // Pulling runs only in the CONNECTED network state.
    constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
    Constraints constraints = constraintsBuilder.build();

    // Periodic request with a 15 minute interval between pulls.
    PeriodicWorkRequest request = (PeriodicWorkRequest) ((PeriodicWorkRequest.Builder)
        ((PeriodicWorkRequest.Builder)
            new PeriodicWorkRequest.Builder(VirtualKeyWorker.class, 15L, TimeUnit.MINUTES)
                .setConstraints(constraints)
        )
            .addTag(uniqueWorkName)
    )
        .build();

    workManager.enqueue(request);
  }

  /**
   * This method cancels the task for background pulling
   */
  public final void cancelPulling() {
    // Uses the scheduling name, so it removes every pull scheduled by this class.
    workManager.cancelAllWorkByTag(uniqueWorkName);
  }
}
