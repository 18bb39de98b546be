package com.solraria.cosma.core.internal.virtualkey;

import androidx.work.c_2;
import androidx.work.l_2;
import androidx.work.o;
import androidx.work.u;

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

  private final u workManager;

  public VirtualKeyPullScheduler(u workManager) {
    this.workManager = workManager;
  }


  /**
   * This method schedules the task (pulling updates) to perform in background
   */
  public final void schedulePulling() {
    // remove the work first to de-duplicate it
    workManager.a(uniqueWorkName);

    c_2.a_2 constraintsBuilder = new c_2.a_2();
    // Pulling runs only in the CONNECTED network state.
    constraintsBuilder.a(l_2.CONNECTED);
    c_2 constraints = constraintsBuilder.a();

    // Periodic request with a 15 minute interval between pulls.
    o request = (o) ((o.a_2)
        ((o.a_2)
            new o.a_2(VirtualKeyWorker.class, 15L, TimeUnit.MINUTES)
                .a(constraints)
        )
            .a(uniqueWorkName)
    )
        .a();

    workManager.a(request);
  }

  /**
   * This method cancels the task for background pulling
   */
  public final void cancelPulling() {
    // Uses the scheduling name, so it removes every pull scheduled by this class.
    workManager.a(uniqueWorkName);
  }
}
