/*
 * Sends the pending ECU messages stored for a shared device over a communication channel, one at a
 * time in ascending serial order. For each message it waits for an acknowledgement frame and
 * decodes it into a VehicleStatus. For store operations that match the snapshot's primary or
 * secondary key, it writes the acknowledged revision back as the key's slot id. A mutable
 * lastSerialNumber is shared by all of this: it is the cut-off below which messages are skipped,
 * and it only rises as acknowledgements report higher values. processAcknowledgements seeds the
 * cut-off from the snapshot timestamp and handles one batch, while syncMessages sends again
 * whenever the repository emits a new message list.
 */
package com.solraria.cosma.core.internal.authentication;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.solraria.cosma.communication.authentication.CommunicationChannel;
import com.solraria.cosma.communication.io.DataContainer;
import com.solraria.cosma.communication.io.WriteDataRequest;
import com.solraria.cosma.communication.io.WriteDataResponse;
import com.solraria.cosma.core.internal.mapper.EcuCommandAcknowledgeDataMapper;
import com.solraria.cosma.core.internal.util.ByteUtils;
import com.solraria.cosma.core.payload.PayloadFrame;
import com.solraria.cosma.core.rtcsync.VehicleStatus;
import com.solraria.kaas.core.EcuMessagePrivate;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.logging.Plop;

import io.reactivex.SingleSource;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Scheduler;
import io.reactivex.Single;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class VirtualKeySynchronizer implements Parcelable {
    private final EcuMessageRepository ecuMessageRepository;
    private final EcuCommandAcknowledgeDataMapper mapper;
    private final EcuCommandRepository ecuCommandRepository;
    private final VirtualKeyRepository virtualKeyRepository;
    private final Scheduler scheduler;
    /**
     * Highest serial number treated as handled; messages at or below it are dropped. It is not
     * written to the parcel, so a recreated instance starts at 0 until processAcknowledgements
     * sets it.
     */
    private long lastSerialNumber;

    public VirtualKeySynchronizer(EcuMessageRepository ecuMessageRepository, EcuCommandRepository ecuCommandRepository, EcuCommandAcknowledgeDataMapper mapper, VirtualKeyRepository virtualKeyRepository) {
        this.ecuMessageRepository = ecuMessageRepository;
        this.mapper = mapper;
        this.ecuCommandRepository = ecuCommandRepository;
        this.virtualKeyRepository = virtualKeyRepository;
        // Each instance gets its own new-thread scheduler, used only by the subscribeOn in
        // syncMessages.
        this.scheduler = Schedulers.newThread();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read the fields in exactly this order; the scheduler and
        // lastSerialNumber are not written.
        dest.writeParcelable(this.mapper, flags);
        dest.writeParcelable(this.ecuCommandRepository, flags);
        dest.writeParcelable(this.ecuMessageRepository, flags);
        dest.writeParcelable(this.virtualKeyRepository, flags);
    }

    protected VirtualKeySynchronizer(Parcel in) {
        this.mapper = in.readParcelable(EcuCommandAcknowledgeDataMapper.class.getClassLoader());
        this.ecuCommandRepository = in.readParcelable(EcuCommandRepository.class.getClassLoader());
        this.ecuMessageRepository = in.readParcelable(EcuMessageRepository.class.getClassLoader());
        this.virtualKeyRepository = in.readParcelable(VirtualKeyRepository.class.getClassLoader());
        this.scheduler = Schedulers.newThread();
    }

    public static final Creator<VirtualKeySynchronizer> CREATOR = new Creator<VirtualKeySynchronizer>() {
        @Override
        public VirtualKeySynchronizer createFromParcel(Parcel source) {
            return new VirtualKeySynchronizer(source);
        }

        @Override
        public VirtualKeySynchronizer[] newArray(int size) {
            return new VirtualKeySynchronizer[size];
        }
    };

    /**
     * concatMapSingle sends a message only after the previous one has its acknowledgement resolved
     * and its keys updated, and the batch ends as one list of statuses.
     */
    private SingleSource sendPendingMessages(CommunicationChannel communicationChannel, AuthenticationSnapshot original, List<EcuMessagePrivate> messages) {
        return Single.just(messages)
                .flattenAsFlowable(VirtualKeySynchronizer::asIterable)
                .filter(this::isNotStale)
                .concatMapSingle(message -> sendMessage(communicationChannel, message))
                .concatMapSingle(ack -> this.resolveAcknowledge(original, ack))
                .toList();
    }

    /**
     * Each list the repository emits for the shared device id is pruned, sorted and sent.
     * onBackpressureLatest keeps only the newest list if sending falls behind, and one list of
     * statuses is emitted per processed batch.
     */
    public final Flowable<List<VehicleStatus>> syncMessages(AuthenticationSnapshot original, CommunicationChannel communicationChannel) {
        return ecuMessageRepository.getEcuMessages(original.getSharedDeviceId())
                .onBackpressureLatest()
                .map(this::removeStale)
                .flatMapSingle(messages -> sendPendingMessages(communicationChannel, original, messages))
                .subscribeOn(this.scheduler);
    }

    private boolean isNotStale(EcuMessagePrivate message) {
        // Checked per message as well as in removeStale, because acknowledgements of earlier
        // messages can raise lastSerialNumber.
        boolean valid = message.getSerialNumber() > lastSerialNumber;
        return valid;
    }

    /**
     * Mutates the given list and returns it. Example: with lastSerialNumber 5 and serials [7, 3,
     * 6], 3 is removed and the result is [6, 7]; when lastSerialNumber equals 0xFFFFFFFFL nothing
     * is removed and the list is only sorted.
     */
    private List<EcuMessagePrivate> removeStale(List<EcuMessagePrivate> messages) {
        if (lastSerialNumber != 0xFFFFFFFFL) {
            final Iterator<EcuMessagePrivate> iterator = messages.iterator();
            while (iterator.hasNext()) {
                long messageSerialNumber = iterator.next().getSerialNumber();
                if (messageSerialNumber <= lastSerialNumber) {
                    iterator.remove();
                }
            }
        }
        Collections.sort(messages, VirtualKeySynchronizer::compareBySerial);
        return messages;
    }

    private static int compareBySerial(EcuMessagePrivate a, EcuMessagePrivate b) {
        return Long.compare(a.getSerialNumber(), b.getSerialNumber());
    }

    private SingleSource<VehicleStatus> sendMessage(CommunicationChannel channel, EcuMessagePrivate message) {
        final byte[] payload = Base64.decode(message.getEncodedMessage(), Base64.DEFAULT);
        final byte[] frame = wrapFrame(payload);

        // zip waits for both the write response and the first matching incoming frame, then
        // combines them in updateSerialNumber. The 5 second timeout covers only the wait for the
        // acknowledgement frame.
        return Single.zip(channel.writeData(WriteDataRequest.build(frame)),
                channel.dataReceived()
                        .filter(PayloadFrame.payloadFilter())
                        .filter(this::isValidContainer)
                        .map(this::decodeFrame)
                        .firstOrError()
                        .timeout(5, TimeUnit.SECONDS),
                this::updateSerialNumber
        )
                // a missing acknowledge becomes an empty status, other errors are passed on
                .onErrorResumeNext(error -> handleAckError(message, error));


    }

    private boolean isValidContainer(DataContainer dataContainer) {
        return isValidFrame(dataContainer.getData());
    }

    private static boolean isValidFrame(byte[] frame) {
        // At least 8 bytes are required so that, after decodeFrame strips three, the int at index
        // 0 and the status byte at index 4 can still be read.
        return frame.length >= 8 && frame[0] == (byte) 0x02 && frame[2] == (byte) 0x1C;
    }

    private static SingleSource handleAckError(EcuMessagePrivate message, Throwable error) {
        if (error instanceof TimeoutException) {
            Plop.e(error, "Ecu Message Acknowledge was never received for ecu message id (%s)!", message.getId());
            // The empty status still goes on to applyAcknowledge, so the batch continues past an
            // unanswered message.
            return Single.just(new VehicleStatus());
        } else {
            return Single.error(error);
        }
    }

    // prefixes the frame with the bytes 0x00 0xFF
    private static byte[] wrapFrame(byte... frame) {
        // Example: a 3-byte payload {a, b, c} becomes {0x00, 0xFF, a, b, c}.
        byte[] buffer = new byte[frame.length + 2];
        buffer[0] = 0x00;
        buffer[1] = (byte) 0xFF;
        System.arraycopy(frame, 0, buffer, 2, frame.length);
        return buffer;
    }

    private SingleSource<VehicleStatus> resolveAcknowledge(AuthenticationSnapshot original, VehicleStatus status) {
        return applyAcknowledge(status, original);
    }

    private VehicleStatus decodeFrame(DataContainer input) {
        final byte[] frame = input.getData();
        // strip the three leading header bytes
        byte[] answerFrame = ByteUtils.removeFirstByteFromFrame(frame);
        answerFrame = ByteUtils.removeFirstByteFromFrame(answerFrame);
        answerFrame = ByteUtils.removeFirstByteFromFrame(answerFrame);
        // ByteBuffer reads big-endian by default, and its absolute getInt calls use the same
        // indexes as answerFrame.
        final ByteBuffer ansBlock = ByteBuffer.wrap(answerFrame);

        // Bytes 0..3 become the vehicle id and byte 4 the key status.
        VehicleStatus status = new VehicleStatus(ansBlock.getInt(0), answerFrame[4]);

        if (status.getKeyStatus().isOk()) {
            // Example: a 15-byte frame leaves 12 bytes here, so sequence 1 or 2 also reads
            // revision at 6, flags from bytes 7..10 and operation at 11. With fewer than 12 bytes
            // only the sequence is set.
            if (answerFrame.length >= 6) {
                status.setSequence(answerFrame[5]);
                if ((status.getSequence() == 1 || status.getSequence() == 2) && answerFrame.length >= 12) {
                    status.setRevision(answerFrame[6]);
                    status.setFlags(ansBlock.getInt(7));
                    status.setOperation(answerFrame[11]);
                }
            }
        }

        if (status.getKeyStatus().isObsolete()) {
            // The count is read from bytes 6..9, hence the length check of 10.
            if (answerFrame.length >= 10) {
                status.setCount(ansBlock.getInt(6));
            }
        }
        return status;
    }


    private VehicleStatus updateSerialNumber(WriteDataResponse dataResponse, VehicleStatus ack) {
        // The cut-off only ever grows, taking the vehicle id and, for an obsolete status, the
        // count when these are larger. Example: cut-off 10, vehicle id 8, obsolete with count 14
        // gives 14.
        if (ack.getVehicleId() > lastSerialNumber) {
            lastSerialNumber = ack.getVehicleId();
        }
        if (ack.getKeyStatus().isObsolete() && ack.getCount() > this.lastSerialNumber) {
            lastSerialNumber = ack.getCount();
        }

        return ack;
    }

    /**
     * Returns the snapshot marked authenticated once every newer pending message has been sent and
     * acknowledged. A null or empty shared device id gives the snapshot back marked
     * unauthenticated, without using the channel.
     */
    public final Single<AuthenticationSnapshot> processAcknowledgements(CommunicationChannel channel, AuthenticationSnapshot snapshot) {
        final String sharedDeviceId = snapshot.getSharedDeviceId();
        if (sharedDeviceId != null && !sharedDeviceId.isEmpty()) {
            // Seeds the cut-off from the snapshot timestamp, so only messages with a larger serial
            // number are sent in this batch.
            lastSerialNumber = snapshot.getTimestamp();
            // firstOrError takes only the currently stored list instead of following later updates
            // as syncMessages does. Any error other than an acknowledgement timeout fails the
            // returned Single.
            return this.ecuMessageRepository.getEcuMessages(sharedDeviceId).firstOrError()
                    .map(this::removeStale)
                    .flattenAsFlowable(VirtualKeySynchronizer::asIterableList)
                    .filter(this::isNewer)
                    .concatMapSingle(message -> sendMessage(channel, message))
                    .concatMapSingle(status -> resolveAcknowledgeStep(snapshot, status))
                    .toList()
                    .map(statuses -> markSuccessful(snapshot, statuses));
        } else {
            AuthenticationSnapshot.AuthenticationSnapshotBuilder builder = snapshot.toBuilder();
            builder.setAuthenticated(false);
            return Single.just(builder.build());
        }
    }

    private static <T> Iterable<T> asIterableList(List<T> c) {
        // Widens the list to Iterable for flattenAsFlowable, which emits the elements in list
        // order.
        return (Iterable)c;
    }

    private static <T> Iterable<T> asIterable(List<T> c) {
        return (Iterable)c;
    }

    private boolean isNewer(EcuMessagePrivate message) {
        return message.getSerialNumber() > lastSerialNumber;
    }

    private SingleSource<VehicleStatus> resolveAcknowledgeStep(AuthenticationSnapshot original, VehicleStatus status) {
        return applyAcknowledge(status, original);
    }

    private Single<VehicleStatus> applyAcknowledge(VehicleStatus status, AuthenticationSnapshot snapshot) {
        // The acknowledged flags value is matched against the keys' serial numbers.
        final long acknowledger = status.getFlags();
        final List<VirtualKeyPrivate> keysToUpdate = new ArrayList<>();

        final VirtualKeyPrivate primaryExpected = snapshot.getPrimaryKey();
        // A key is updated only when the operation is a store and the flags equal its serial
        // number; its slot id becomes the acknowledged revision.
        if (primaryExpected != null && status.getOperation().isStore() && acknowledger == primaryExpected.getSerialNumber()) {
            primaryExpected.setSlotId(status.getRevision());
            keysToUpdate.add(primaryExpected);

            logKeyUpdate(status, primaryExpected);
        }

        final VirtualKeyPrivate secondaryExpected = snapshot.getSecondaryKey();
        if (secondaryExpected != null && status.getOperation().isStore() && acknowledger == secondaryExpected.getSerialNumber()) {
            secondaryExpected.setSlotId(status.getRevision());
            keysToUpdate.add(secondaryExpected);

            logKeyUpdate(status, secondaryExpected);
        }

        // The repository update runs even with an empty list, on the io scheduler, and the
        // original status is emitted once it completes.
        return this.virtualKeyRepository.updateVirtualKeys(keysToUpdate).map(updated -> toResult(status, updated)).subscribeOn(Schedulers.io());
    }

    private static void logKeyUpdate(VehicleStatus status, VirtualKeyPrivate expected) {
    }

    private static VehicleStatus toResult(VehicleStatus status, List<VirtualKeyPrivate> updated) {
        return status;
    }

    private static AuthenticationSnapshot markSuccessful(AuthenticationSnapshot snapshot, List statuses) {
        AuthenticationSnapshot.AuthenticationSnapshotBuilder builder = snapshot.toBuilder();
        // The collected statuses do not change the result; getting here only means the whole batch
        // completed without error.
        builder.setAuthenticated(true);
        return builder.build();
    }
}
