/*
 * Shows that a queued operation that never finishes ends in a TimeoutException within three
 * seconds, and that the same queue then runs the next operation.
 */
package com.solraria.cosma.ble.write;

import io.reactivex.Single;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.Test;

public class GattOperationQueueTest {
    @Test
    public void aStalledOperationTimesOutAndTheNextOneRuns() {
        GattOperationQueue queue = new GattOperationQueue();
        Single.create(emitter -> queue.enqueue(Single::never, emitter)).test()
                .awaitDone(3, TimeUnit.SECONDS).assertError(TimeoutException.class);
        // This emits only if the queue has moved past the stalled operation.
        Single.create(emitter -> queue.enqueue(() -> Single.just(1), emitter)).test()
                .awaitDone(3, TimeUnit.SECONDS).assertValue(1);
    }
}
