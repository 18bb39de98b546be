/*
 * Backs TaskExecutor with a ThreadPoolExecutor whose threads come from a name-counting factory.
 * execute rejects null tasks before handing them to the pool.
 */
package com.solraria.cosma.core.executor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class SmartAccessExecutor implements TaskExecutor {
  private static final TimeUnit timeUnit = TimeUnit.SECONDS;
  private final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
  private final ThreadPoolExecutor executor;

  public SmartAccessExecutor() {
    final ThreadFactory threadFactory = new SmartAccessThreadFactory();
    // Tasks that find the 3 core threads busy wait in the unbounded LinkedBlockingQueue. The
    // 10-second keep-alive applies to threads above the core count.
    executor =
        new ThreadPoolExecutor(
            3, /* core_pool_size */
            5, /* max_pool_size */
            10, /* keep_alive */
            timeUnit,
            workQueue,
            threadFactory);
  }

  @Override
  public void execute(Runnable command) {
    dagger.internal.Preconditions.checkNotNull(command, "Runnable to execute cannot be null");
    executor.execute(command);
  }

  static final class SmartAccessThreadFactory implements ThreadFactory {
    /**
     * Shared by every thread this factory creates. newThread is synchronized so that no two
     * threads get the same suffix.
     */
    private int counter = 0;

    @Override
    public synchronized Thread newThread(Runnable runnable) {
      // Post-increment yields the names smartaccess_0, smartaccess_1 and so on, in creation order.
      return new Thread(runnable, "smartaccess_" + counter++);
    }
  }
}
