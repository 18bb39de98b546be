/*
 * WorkManager job that runs an RTC synchronization once the network is connected. submitRtcSyncJob
 * stores the online and offline virtual key ids in the input data, leaving out empty ones. When
 * the job runs, doWork injects dependencies from the session and combines both key lookups with
 * zipWith. A found online key becomes the snapshot's primary key and a found offline key its
 * secondary key. doWork then blocks on the synchronizer, using a channel that passes only payload
 * containers. The job reports success whenever the chain completes without throwing.
 */
package com.solraria.cosma.core.internal.authentication;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.solraria.cosma.communication.CommunicationController;
import com.solraria.cosma.communication.authentication.CommunicationChannel;
import com.solraria.cosma.communication.io.DataContainer;
import com.solraria.cosma.communication.io.WriteDataRequest;
import com.solraria.cosma.communication.io.WriteDataResponse;
import com.solraria.cosma.core.payload.PayloadFrame;
import com.solraria.cosma.core.rtcsync.RtcSynchronizer;
import com.solraria.cosma.core.session.factory.SessionHolder;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.VirtualKeyRepository;

import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;

@Keep
public class RtcSyncWorker extends Worker {

    /**
     * Input data keys. Either may be absent, in which case getString returns null and that lookup
     * is skipped.
     */
    private static final String ONLINE_VIRTUAL_KEY_ID = "ONLINE_VIRTUAL_KEY_ID";
    private static final String OFFLINE_VIRTUAL_KEY_ID = "OFFLINE_VIRTUAL_KEY_ID";
    RtcSynchronizer rtcSyncRequestExecutor;
    VirtualKeyRepository virtualKeyRepository;
    CommunicationController communicationController;

    public RtcSyncWorker(Context ctx, WorkerParameters workerParams) {
        super(ctx, workerParams);
    }

    private static Constraints buildJobConstraints() {
        Constraints.Builder builder = new Constraints.Builder();
        builder.setRequiredNetworkType(NetworkType.CONNECTED);
        return builder.build();
    }

    /**
     * A null or empty id returns a not-found result without touching the repository, so zipWith
     * still receives a value for that side.
     */
    private Single<VirtualKeyResult> loadVirtualKey(String id, boolean isOnline) {
        if (TextUtils.isEmpty(id)) {
            return Single.just(new VirtualKeyResult(false, null));
        }
        return virtualKeyRepository.getVirtualKey(id, isOnline).map(vkp -> new VirtualKeyResult(true, vkp));
    }

    static void submitRtcSyncJob(WorkManager workManager,
                                 String onlineVirtualKeyId,
                                 String offlineVirtualKeyId) {
        final Constraints constraints = buildJobConstraints();
        final Data.Builder taskDataBuilder = new Data.Builder();

        // Only non-empty ids are stored: an online id "A" with an offline id "" yields input data
        // holding just the online key.
        if (!TextUtils.isEmpty(onlineVirtualKeyId)) {
            taskDataBuilder.putString(ONLINE_VIRTUAL_KEY_ID, onlineVirtualKeyId);
        }
        if (!TextUtils.isEmpty(offlineVirtualKeyId)) {
            taskDataBuilder.putString(OFFLINE_VIRTUAL_KEY_ID, offlineVirtualKeyId);
        }

        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(RtcSyncWorker.class)
                .setInputData(taskDataBuilder.build());

        OneTimeWorkRequest work = builder
                .setConstraints(constraints)
                .build();
        workManager.enqueue(work);
    }

    @Override
    public ListenableWorker.Result doWork() {
        final Data inputData = getInputData();
        final String onlineVirtualKeyId = inputData.getString(ONLINE_VIRTUAL_KEY_ID);
        final String offlineVirtualKeyId = inputData.getString(OFFLINE_VIRTUAL_KEY_ID);

        // Injection must come before loadVirtualKey, which uses virtualKeyRepository.
        SessionHolder.getSession().inject(this);
        // Shared with the lambda below, which sets the keys before building. The slot, TLS fields
        // and flags stay at builder defaults.
        final AuthenticationSnapshot.AuthenticationSnapshotBuilder authenticationSnapshotBuilder = new AuthenticationSnapshot.AuthenticationSnapshotBuilder();
        // The raw Function casts let flatMap accept the synchronizer's return value as a
        // SingleSource. subscribeOn(io) moves the lookups and the synchronization off the worker
        // thread, but blockingGet still waits for them and rethrows any error.
        loadVirtualKey(onlineVirtualKeyId, true).zipWith(loadVirtualKey(offlineVirtualKeyId, false), (onlineKey, offlineKey) -> new VirtualKeyPair(onlineKey, offlineKey)).flatMap((Function) (Function<VirtualKeyPair, SingleSource>) vkPair -> {
            if (vkPair.online.found) {
                authenticationSnapshotBuilder.setPrimaryKey(vkPair.online.key);
            }

            if (vkPair.offline.found) {
                authenticationSnapshotBuilder.setSecondaryKey(vkPair.offline.key);
            }

            return rtcSyncRequestExecutor.synchronize(getApplicationContext(),
                    new FilteredCommunicationChannel(communicationController),
                    authenticationSnapshotBuilder.build());
        }).subscribeOn(Schedulers.io()).blockingGet();

        // The result of synchronize is discarded; reaching this line means only that no error was
        // thrown.
        return ListenableWorker.Result.success();
    }

    public class VirtualKeyPair {

        public final VirtualKeyResult online;
        public final VirtualKeyResult offline;

        public VirtualKeyPair(VirtualKeyResult online, VirtualKeyResult offline) {
            this.online = online;
            this.offline = offline;
        }
    }

    /**
     * found tells a skipped lookup apart from one that returned a key. key is null whenever found
     * is false.
     */
    private static class VirtualKeyResult {

        final boolean found;
        final VirtualKeyPrivate key;

        private VirtualKeyResult(boolean found, VirtualKeyPrivate key) {
            this.found = found;
            this.key = key;
        }
    }

    /**
     * Wraps the controller so the synchronizer sees only PAYLOAD containers, while writes pass
     * through unchanged.
     */
    final class FilteredCommunicationChannel implements CommunicationChannel {

        private final CommunicationController controller;

        private FilteredCommunicationChannel(CommunicationController controller) {
            this.controller = controller;
        }

        @Override
        public final Flowable<DataContainer> dataReceived() {
            return controller.dataReceived().filter(PayloadFrame.payloadFilter());
        }

        @Override
        public final Single<WriteDataResponse> writeData(WriteDataRequest request) {
            return controller.writeData(request);
        }
    }
}
