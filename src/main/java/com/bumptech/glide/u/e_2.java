package com.bumptech.glide.u;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public final class e_2 {

    /**
     * Posts to the main looper, so commands run later on the main thread even when submitted from
     * it.
     */
    private static final Executor a =
            new Executor() {
                private final Handler a = new Handler(Looper.getMainLooper());

                @Override
                public void execute(Runnable command) {
                    a.post(command);
                }
            };

    /**
     * Runs the command on the caller's thread before execute returns; its exceptions reach the
     * caller.
     */
    private static final Executor b =
            new Executor() {
                @Override
                public void execute(Runnable command) {
                    command.run();
                }
            };

    /**
     * Returns an executor that runs the given command synchronously.
     */
    public static Executor a() {
        return b;
    }

    /**
     * Blocks until the given {@link java.util.concurrent.ExecutorService} shuts down or the current
     * thread is interrupted.
     *
     * <p>
     * If the {@link java.util.concurrent.ExecutorService} does not shut down within five seconds,
     * twice, or the thread is interrupted, a {@link RuntimeException} is thrown.
     * </p>
     *
     * @param executor The executor that should terminate.
     * @throws RuntimeException If the ExecutorService does not cleanly shutdown.
     */
    public static void a(ExecutorService executor) {
        // Queued tasks that have not started are dropped.
        executor.shutdownNow();
        try {
            if (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
                // Interrupts running tasks once more for those that ignored the first interrupt;
                // the total wait is at most about ten seconds.
                executor.shutdownNow();
                if (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
                    throw new RuntimeException("Failed to shutdown");
                }
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up still see the interruption.
            executor.shutdownNow();
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns an {@link java.util.concurrent.Executor} that posts tasks to the main thread.
     */
    public static Executor b() {
        return a;
    }
}
