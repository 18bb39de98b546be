/*
 * WorkManager job that, while an SDK session is open, injects its dependencies from that session,
 * fetches the server time synchronously and passes it to RtcController. A null time or a
 * NetworkConnectionException asks WorkManager to retry. With no open session, the job reports
 * success and does nothing.
 */
package com.solraria.cosma.core.internal.rtc;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.solraria.cosma.core.SmartAccess;
import com.solraria.cosma.core.session.factory.SessionHolder;
import com.solraria.kaas.core.repository.exception.NetworkConnectionException;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.logging.Plop;

/**
 * Worker class in charge of calling keycore's RTC endpoint and fill up the {@link RtcController} with the time's delta
 */
@Keep
public class RtcSyncWorker extends Worker {

  RtcController rtcController;
  RestApi keycoreApi;

  public RtcSyncWorker(Context context, WorkerParameters params) {
    super(context, params);
  }

  @Override
  public ListenableWorker.Result doWork() {
    if (SmartAccess.SDK.isSessionOpened()) {
      // This injection must run before the two fields are used, because the constructor leaves
      // them unset.
      SessionHolder.getSession()
              .inject(this);
      try {
        // Blocking here is acceptable because Worker.doWork runs on a background thread; only
        // NetworkConnectionException is caught below.
        Long timestamp = keycoreApi.getServerTime().blockingGet();
        if (timestamp == null) {
          return ListenableWorker.Result.retry();
        }
        rtcController.updateTimeDifference(timestamp);
        return ListenableWorker.Result.success();
      } catch (NetworkConnectionException e) {
        Plop.e(e, "An error occurred while fetching the server time from keycore.");
        return ListenableWorker.Result.retry();
      }
    } else {
      return ListenableWorker.Result.success();
    }
  }
}
