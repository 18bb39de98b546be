/*
 * Background WorkManager job that uploads ECU command data to the command repository once the
 * network is connected. submitUploadJobNow splits each (shared device id, encoded message) pair
 * into two parallel string arrays stored in the job's input data. When the job runs, doWork
 * injects its dependencies from the current session and rebuilds commands by pairing the arrays
 * index by index through the mapper. It then sends them all in one blocking call and asks
 * WorkManager to retry when the repository reports false.
 */
package com.solraria.cosma.core.internal.authentication;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.solraria.cosma.core.rtcsync.StringPair;
import com.solraria.cosma.core.session.factory.SessionHolder;
import com.solraria.cosma.core.internal.mapper.EcuCommandAcknowledgeDataMapper;
import com.solraria.kaas.core.EcuCommandPrivate;
import com.solraria.kaas.core.repository.EcuCommandRepository;

import java.util.ArrayList;
import java.util.List;

@Keep
public class EcuCommandUploadWorker extends Worker {

    /**
     * Input data keys. The two arrays they name must stay index-aligned.
     */
    private static final String PARAM_SHARED_DEVICE_IDS = "SHARED_DEVICE_IDS";
    private static final String PARAM_ENCODED_MESSAGES = "ENCODED_MESSAGES";
    /**
     * Filled by session injection at the start of doWork and null before that.
     */
    EcuCommandRepository ecuCommandRepository;
    EcuCommandAcknowledgeDataMapper ecuCommandAcknowledgeDataMapper;

    public EcuCommandUploadWorker(Context ctx, WorkerParameters workerParams) {
        super(ctx, workerParams);
    }

    private List<EcuCommandPrivate> buildEcuCommands() {
        String[] sharedDeviceIds = getInputData().getStringArray(PARAM_SHARED_DEVICE_IDS);
        String[] encodedMessages = getInputData().getStringArray(PARAM_ENCODED_MESSAGES);

        // Uses the shorter length so that a mismatch cannot overrun either array; for example, 3
        // ids and 2 messages give 2 commands. Both arrays must be present, because getStringArray
        // returns null for a missing key and .length would then throw.
        int size = Math.min(sharedDeviceIds.length, encodedMessages.length);
        List<EcuCommandPrivate> commandPrivates = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            EcuCommandPrivate commandPrivate = ecuCommandAcknowledgeDataMapper.transform(sharedDeviceIds[i], encodedMessages[i]);
            commandPrivates.add(commandPrivate);
        }
        return commandPrivates;
    }

    private static Constraints buildJobConstraints() {
        Constraints.Builder builder = new Constraints.Builder();
        builder.setRequiredNetworkType(NetworkType.CONNECTED);
        return builder.build();
    }

    private static String[] extractEncodedMessages(List<StringPair> messages) {
        // Takes the second element of each pair in list order, so index i here matches index i
        // from extractSharedDeviceIds.
        final String[] encodedMessages = new String[messages.size()];
        for (int i = 0; i < messages.size(); i++) {
            encodedMessages[i] = messages.get(i).getSecond();
        }
        return encodedMessages;
    }

    private static String[] extractSharedDeviceIds(List<StringPair> messages) {
        final String[] sharedDeviceIds = new String[messages.size()];
        for (int i = 0; i < messages.size(); i++) {
            sharedDeviceIds[i] = messages.get(i).getFirst();
        }
        return sharedDeviceIds;
    }

    static void submitUploadJobNow(WorkManager workManager, List<StringPair> messages) {
        Constraints constraints = buildJobConstraints();
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(EcuCommandUploadWorker.class);
        Data.Builder taskDataBuilder = new Data.Builder();
        String[] sharedDeviceIds = extractSharedDeviceIds(messages);
        taskDataBuilder.putStringArray(PARAM_SHARED_DEVICE_IDS, sharedDeviceIds);
        String[] encodedMessages = extractEncodedMessages(messages);
        taskDataBuilder.putStringArray(PARAM_ENCODED_MESSAGES, encodedMessages);

        OneTimeWorkRequest work = builder.setInputData(taskDataBuilder.build())
                .setConstraints(constraints)
                .build();
        workManager.enqueue(work);
    }

    @Override
    public ListenableWorker.Result doWork() {
        // Must run before buildEcuCommands, which uses the injected mapper.
        SessionHolder.getSession().inject(this);
        List<EcuCommandPrivate> ecuCommands = buildEcuCommands();
        // blockingGet holds the worker thread until the repository answers. An error from the
        // Single is thrown out of doWork instead of returning retry.
        boolean success = ecuCommandRepository.sendEcuCommands(ecuCommands)
                .blockingGet();
        if (success) {
            return ListenableWorker.Result.success();
        }
        return ListenableWorker.Result.retry();
    }
}
