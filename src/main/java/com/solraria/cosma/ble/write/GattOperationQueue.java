/*
 * Runs GATT operations one at a time. enqueue appends a pending operation with a 1000 ms watchdog,
 * and drainQueue starts the head only when the running flag is clear. A started operation's Single
 * runs on the io scheduler while a timer runs on the computation scheduler. Whichever of result,
 * error or timeout first passes release for the current operation clears the flag, disposes the
 * rest, drains the next operation and then signals the subscriber. Signals for an operation that
 * no longer holds the queue are dropped.
 */
package com.solraria.cosma.ble.write;

import android.annotation.SuppressLint;

import com.solraria.kaas.logging.Plop;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class GattOperationQueue {

    /**
     * FIFO of waiting operations; drainQueue always removes from the head.
     */
    private final List<PendingOperation> pending;
    /**
     * True while one operation holds the queue; compareAndSet lets only one drain start an
     * operation.
     */
    private final AtomicBoolean running;
    private Disposable timeout;
    private Disposable operationSubscription;
    /**
     * Identity of the operation holding the queue; release compares against it so late callbacks
     * from a finished or timed-out operation do nothing.
     */
    private PendingOperation current;

    public GattOperationQueue() {
        this.pending = Collections.synchronizedList(new LinkedList<>());
        this.running = new AtomicBoolean(false);
    }


    @SuppressLint("CheckResult")
    private synchronized void drainQueue() {

        if (pending.isEmpty()) return;

        if (running.compareAndSet(false, true)) {
            PendingOperation pendingOperation = null;
            boolean handled = true;
            // Skip operations whose subscriber is missing or already disposed.
            while (handled && !pending.isEmpty()) {
                // Discards any head entry whose subscriber is null or disposed and keeps looping.
                // If every remaining entry is discarded, handled stays true.
                pendingOperation = pending.remove(0);
                handled = false;
                if (pendingOperation.subscriber == null || pendingOperation.subscriber.isDisposed()) {
                    handled = true;
                }
            }

            // When nothing runnable was found, the else branch clears running so a later enqueue
            // can start work.
            if (!handled) {
                final int watchDogMillis = pendingOperation.timeoutMillis;
                ResponseRouter.disposeAll(timeout);
                timeout = null;
                GattOperationQueue result = this;
                final PendingOperation operation = pendingOperation;
                current = operation;
                // For example, with timeoutMillis 1000, if neither result nor error has released
                // the operation after one second, the timer wins release, which disposes the
                // operation's subscription, drains the next entry and fails this subscriber with
                // TimeoutException.
                timeout = Single.timer(watchDogMillis, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.computation())
                        .observeOn(Schedulers.computation())
                        .subscribe(tick -> {
                            // Guards against the race where the result released the operation just
                            // before the timer fired.
                            if (result.release(operation)) {
                                result.onWatchdogTimeout(tick);
                                if (operation.subscriber != null && !operation.subscriber.isDisposed())
                                    operation.subscriber.onError(new TimeoutException("Gatt operation timed out"));
                            }
                        });

                // Run the operation; its result releases the queue for the next one.
                operationSubscription = pendingOperation.operation
                        .createObservable()
                        .subscribeOn(Schedulers.io())
                        .subscribe((Consumer<Object>) value -> {

                            result.onOperationSuccess(operation, value);

                        }, error -> {
                            result.onOperationError(operation, error);
                        });

            } else {
                clearRunning();
            }
        } else {
            final Object[] logArgs = {pending.size()};
        }
    }

    /**
     * The next operation is started before this result is delivered. A result for an operation
     * that no longer holds the queue, or for a null or disposed subscriber, is dropped.
     */
    private void onOperationSuccess(final PendingOperation pendingOperation, final Object value) {
        // Returns early when the watchdog or an error already released this operation.
        if (!release(pendingOperation)) return;
        drainQueue();
        if (pendingOperation.subscriber != null && !pendingOperation.subscriber.isDisposed())
            pendingOperation.subscriber.onSuccess(value);
    }

    /**
     * Only drains, after the timed-out operation has been released. The caller then signals the
     * timed-out operation's subscriber.
     */
    private void onWatchdogTimeout(final Long tick) {
        Plop.e("Gatt Operation watchdog barks!");
        drainQueue();
    }

    /**
     * Synchronized with drainQueue so current, timeout and operationSubscription are never seen
     * half-updated. Returns true only for the single caller that releases the current operation.
     */
    private synchronized boolean release(final PendingOperation pendingOperation) {
        if (pendingOperation != current) return false;
        current = null;
        ResponseRouter.disposeAll(timeout);
        timeout = null;
        ResponseRouter.disposeAll(operationSubscription);
        operationSubscription = null;
        // Clearing the flag here is what lets the drainQueue call that follows start the next
        // operation.
        clearRunning();
        return true;
    }

    private synchronized void clearRunning() {
        running.set(false);
    }

    /**
     * Same ordering as the success path: release, drain the next operation, then deliver the error
     * to a live subscriber.
     */
    private void onOperationError(final PendingOperation pendingOperation, final Object exception) {
        if (!release(pendingOperation)) return;
        drainQueue();
        if (pendingOperation.subscriber != null && !pendingOperation.subscriber.isDisposed())
            pendingOperation.subscriber.onError((Throwable) exception);
    }

    /**
     * Enqueue an operation.
     *
     * @param operation Operation.
     * @param subscriber Subscriber.
     * @param <T> Operation type.
     */
    public <T> void enqueue(final GattOperation<T> operation, final SingleEmitter<T> subscriber) {
        // Every operation gets the same fixed 1000 ms watchdog.
        final PendingOperation<T> pendingOperation = new PendingOperation(operation, subscriber, 1000);
        pending.add(pendingOperation);

        // Starts the operation at once if the queue is idle; otherwise it waits until a release
        // triggers the next drain.
        drainQueue();
    }

    /**
     * Holds an operation, its subscriber and its watchdog length while it waits in the queue.
     */
    static final class PendingOperation<T> {

        private final GattOperation<T> operation;
        private final SingleEmitter<T> subscriber;
        private final int timeoutMillis;

        private PendingOperation(final GattOperation<T> operation, final SingleEmitter<T> subscriber, int timeoutMillis) {
            this.operation = operation;
            this.subscriber = subscriber;
            this.timeoutMillis = timeoutMillis;
        }
    }

    /**
     * Deferred factory: createObservable is called only when the operation reaches the head, so no
     * work starts while it is queued.
     */
    public interface GattOperation<T> {
        Single<T> createObservable();
    }


}
