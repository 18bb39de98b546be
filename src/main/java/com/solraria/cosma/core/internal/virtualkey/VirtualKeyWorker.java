/*
 * WorkManager worker that refreshes virtual keys in the background while a session is open. It has
 * its VirtualKeyUseCase injected from the current session, runs the use case on the io scheduler
 * and blocks until the use case finishes. The worker reports success whether the refresh succeeds,
 * fails or is skipped, so WorkManager does not schedule a retry of the run.
 */
package com.solraria.cosma.core.internal.virtualkey;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.solraria.cosma.core.SmartAccess;
import com.solraria.cosma.core.session.factory.SessionHolder;
import com.solraria.kaas.logging.Plop;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;

@Keep
public class VirtualKeyWorker extends Worker {

    /**
     * Null until session injection sets it, just before use.
     */
    VirtualKeyUseCase virtualKeys;

    public VirtualKeyWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
    }

    @Override
    public ListenableWorker.Result doWork() {
        // Without an open session nothing is injected or fetched.
        if (!SmartAccess.SDK.isSessionOpened()) {
            return ListenableWorker.Result.success();
        } else {
            // Injection must happen first, because virtualKeys is read right after.
            SessionHolder.getSession().inject(this);
            Object[] logArgs = new Object[1];
            logArgs[0] = virtualKeys;
            // Refresh the virtual keys in the background; failures are only logged
            virtualKeys.createSingle()
                    .first(Collections.emptyList())
                    .doOnSuccess(vk -> {
                    })
                    .doOnError(e -> {
                    })
                    .doOnError((Consumer<Throwable>) e -> Plop.e(e,
                            "An error occurred while fetching the virtual keys and ecu messages from Keycore."))
                    .onErrorReturnItem(Collections.emptyList())
                    .subscribeOn(Schedulers.io()).blockingGet();
            // Reached only after blockingGet returns; first(...) substitutes an empty list when
            // the use case completes with no item.
            return ListenableWorker.Result.success();
        }
    }
}
