/*
 * Synchronises a device's clock over a communication channel during authentication. synchronize
 * writes a status frame built from both key serials, internet state and TLS state, waits for the
 * matching reply, and records its fields in syncData and the snapshot; when the reply asks for a
 * sync, performSync forwards the device's next request to the repository and writes the answer
 * back. A failed backend call clears the connected flag, and checkConnectivity then reports no
 * internet until the session's connection stream sets it again. Timeouts become
 * UnsynchronisedTimeException.
 */
package com.solraria.cosma.core.rtcsync;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.solraria.cosma.communication.authentication.CommunicationChannel;
import com.solraria.cosma.communication.io.DataContainer;
import com.solraria.cosma.communication.io.WriteDataRequest;
import com.solraria.cosma.communication.io.WriteDataResponse;
import com.solraria.cosma.core.PacketHeader;
import com.solraria.cosma.core.exception.UnsynchronisedTimeException;
import com.solraria.cosma.core.internal.authentication.AuthenticationSnapshot;
import com.solraria.cosma.core.internal.util.ByteUtils;
import com.solraria.cosma.core.payload.PayloadFrame;
import com.solraria.cosma.core.session.factory.SessionHolder;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.RtcSyncPrivate;
import com.solraria.kaas.core.repository.RtcSyncRepository;
import com.solraria.kaas.core.repository.net.request.RtcSyncJsonRequest;
import com.solraria.kaas.core.security.TlsState;
import com.solraria.kaas.core.security.Utils;
import com.solraria.kaas.logging.Plop;

import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.Single;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public class RtcSynchronizer implements Parcelable {
    /**
     * Only the repository is parcelled; syncData, the connected flag and the subscription start
     * fresh in the restored object.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(repository, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected RtcSynchronizer(Parcel in) {
        repository = in.readParcelable(RtcSyncRepository.class.getClassLoader());
    }

    public static final Parcelable.Creator<RtcSynchronizer> CREATOR = new Parcelable.Creator<RtcSynchronizer>() {
        @Override
        public RtcSynchronizer createFromParcel(Parcel in) {
            return new RtcSynchronizer(in);
        }

        @Override
        public RtcSynchronizer[] newArray(int size) {
            return new RtcSynchronizer[size];
        }
    };

    private static final byte[] ZERO_PAD = { 0x00, 0x00 };
    /**
     * isSyncFrame rejects shorter frames so parseResponse can read up to index 9 after dropping
     * the two prefix bytes.
     */
    private static final int SYNC_FRAME_MIN_LENGTH = 2 + 10; // 2 prefix bytes + header
    private final RtcSyncRepository repository;
    /**
     * Filled by applyResult and performSync and attached to each snapshot this class returns.
     */
    private SyncState syncData = new SyncState();
    /**
     * Starts true; onSyncError clears it and only setConnected, fed by the session's connection
     * stream, sets it again.
     */
    private AtomicBoolean connected = new AtomicBoolean(true);
    private Disposable subscription = null;

    public RtcSynchronizer(RtcSyncRepository repository) {
        this.repository = repository;
    }

    /**
     * With neither key present nothing is sent and the snapshot comes back with only the config
     * attached. Otherwise the write and the first qualifying reply are zipped, so both must
     * succeed; the reply header then updates syncData and the snapshot, performSync decides
     * whether a backend sync follows, and any TimeoutException in the chain becomes
     * UnsynchronisedTimeException.
     */
    public final Single<AuthenticationSnapshot> synchronize(
            final Context context,
            CommunicationChannel channel,
            AuthenticationSnapshot snapshot) {
        final VirtualKeyPrivate firstVirtualKey = snapshot.getPrimaryKey();
        final VirtualKeyPrivate secondVirtualKey = snapshot.getSecondaryKey();

        if (firstVirtualKey == null && secondVirtualKey == null) {
            AuthenticationSnapshot.AuthenticationSnapshotBuilder builder = snapshot.toBuilder();
            builder.setConfig(syncData);
            return Single.just(builder.build());
        }

        VirtualKeyPrivate primaryKey = snapshot.getPrimaryKey();
        long primarySN = primaryKey != null ? primaryKey.getSerialNumber() : 0;
        VirtualKeyPrivate secondaryKey = snapshot.getSecondaryKey();
        long secondarySN = secondaryKey != null ? secondaryKey.getSerialNumber() : 0;

        // A reply must pass the payload filter, start with 0x02 and hold 0x1D at index 2 with at
        // least 12 bytes before it is parsed; keepResult drops the write response and keeps the
        // header.
        return Single.zip(channel
                        .writeData(
                                WriteDataRequest.build(
                                        buildSyncFrame(
                                                context, primaryKey, secondaryKey, snapshot.getTlsState()))),
                channel
                        .dataReceived()
                        .filter(PayloadFrame.payloadFilter())
                        .filter(RtcSynchronizer::isAck)
                        .filter(RtcSynchronizer::isSyncFrame)
                        .map(this::parseResponse)
                        .firstOrError(),
                RtcSynchronizer::keepResult)
                .doOnSuccess(header -> applyResult(header))
                .map(header -> updateState(snapshot, header))
                .flatMap(updated -> this.performSync(context, channel, updated))
                .onErrorResumeNext(RtcSynchronizer::toSyncError);
    }

    private static PacketHeader keepResult(WriteDataResponse response, PacketHeader h) {
        return h;
    }

    /**
     * Returns the snapshot with syncData attached; the Boolean argument does not change the
     * result.
     */
    private AuthenticationSnapshot updateConnected(AuthenticationSnapshot state, Boolean connected) {
        AuthenticationSnapshot.AuthenticationSnapshotBuilder builder = state.toBuilder();
        builder.setConfig(syncData);
        return builder.build();
    }

    /**
     * Stores the status decoded from the reply in syncData, then branches: only SYNC_PERFORM with
     * internet available contacts the repository, SYNC_PERFORM without internet fails, and every
     * other status, UNKNOWN included, returns the snapshot with just the config added.
     */
    private SingleSource<AuthenticationSnapshot> performSync(
            Context context, CommunicationChannel channel, AuthenticationSnapshot updated) {
        final SyncStatus isRtcSyncNeeded = updated.getCallback();
        syncData.setSyncStatus(isRtcSyncNeeded);

        switch (isRtcSyncNeeded) {
            case SYNC_PERFORM:
                // we need to synchronize!
                if (checkConnectivity(context) == 1) {
                    // Waits up to two seconds for a device frame whose channel byte is 0x34 or
                    // 0x30; a timeout here is mapped by toSyncError.
                    Single<PayloadFrame> syncRequest = channel
                            .dataReceived()
                            .filter(PayloadFrame.payloadFilter())
                            .filter(RtcSynchronizer::isAck)
                            .map(this::parseRequest)
                            .filter(RtcSynchronizer::isSyncRequest)
                            .firstOrError()
                            .timeout(2, TimeUnit.SECONDS); // take the first value received for 2 seconds
                    // Uses the primary key's shared device id, falling back to the secondary key
                    // when the primary is null.
                    final String sharedDeviceId = (updated.getPrimaryKey()
                            != null ? updated.getPrimaryKey()
                            : updated.getSecondaryKey())
                            .getSharedDeviceId();
                    // The four-second timeout spans the request wait and the repository call
                    // together; onSyncError runs on any failure up to there, and a false write
                    // result becomes an UnsynchronisedTimeException.
                    return syncRequest
                            .map(frame -> buildRtcSyncRequest(sharedDeviceId, frame))
                            .flatMap(repository::getRtcSync)
                            .timeout(4, TimeUnit.SECONDS) // try to execute the rtcsync for 4 seconds
                            .doOnError(this::onSyncError)
                            .flatMap(rtcSyncRefactorPrivate -> writeSyncData(channel, rtcSyncRefactorPrivate))
                            .flatMap(isSuccessful -> isSuccessful
                                    ? Single.just(updateConnected(updated, isSuccessful))
                                    : Single.<AuthenticationSnapshot>error(
                                            new UnsynchronisedTimeException("Ecu time could not be written")));
                } else {
                    return Single.error(new UnsynchronisedTimeException("Ecu need to synchronize time"));
                }

            case SYNC_NOT_NEEDED:
            case SYNC_NEEDED:
            default:
                AuthenticationSnapshot.AuthenticationSnapshotBuilder builder = updated.toBuilder();
                builder.setConfig(syncData);
                return Single.just(builder.build());
        }
    }

    private void onSyncError(Throwable throwable) {
        connected.set(false);
        Plop.e("outside of getConnectionInternetState in handleRtcSynchronizationStatus handling exception ");
    }

    /**
     * Returns 1 or 0 as a byte for direct use in the status frame. While the connected flag is
     * false it reports 0 and resubscribes to the session's connection stream, disposing any
     * earlier subscription; otherwise it disposes that subscription and requires the active
     * network to be connected, have internet capability and be validated.
     */
    private byte checkConnectivity(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network activeNetwork = cm.getActiveNetwork();
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        if (!connected.get()) {
            if (subscription != null) {
                subscription.dispose();
            }
            // getSession is null before SessionHolder.init or after clear, so this path needs an
            // initialised session.
            subscription = SessionHolder.getSession()
                    .carStatusReceived()
                    .succesfullyConnectedKeycore()
                    .subscribe(connected -> setConnected(connected));
            return 0;
        } else if (subscription != null) {
            subscription.dispose();
        }
        NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(activeNetwork);
        boolean isConnectedToTheInternet = activeNetwork != null
                && networkCapabilities != null
                && activeNetworkInfo.isConnected()
                && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        return (byte) (isConnectedToTheInternet ? 1 : 0);
    }

    private void setConnected(Boolean connected) {
        this.connected.set(connected);
    }

    /**
     * Decodes the repository's Base64 ECU message and sends it behind the 0x00 0xFF prefix from
     * framePayload, emitting whether the write succeeded.
     */
    private SingleSource<Boolean> writeSyncData(CommunicationChannel channel, RtcSyncPrivate rtcSyncRefactorPrivate) {
        byte[] bytes = Base64.decode(rtcSyncRefactorPrivate.getEcuMessagePrivate().getEncodedMessage(),
                Base64.DEFAULT);
        return channel
                .writeData(WriteDataRequest.build(framePayload(bytes)))
                .map(WriteDataResponse::isSuccessful);
    }

    /**
     * Count becomes the SyncStatus, size the TlsStatus and offset the slot, next to the timestamp;
     * codes with no matching constant become UNKNOWN.
     */
    private AuthenticationSnapshot updateState(AuthenticationSnapshot snapshot, PacketHeader header) {
        AuthenticationSnapshot.AuthenticationSnapshotBuilder builder = snapshot.toBuilder();
        builder.setTimestamp(header.getTimestamp());
        builder.setCallback(SyncStatus.fromCode(header.getCount()));
        builder.setOptions(TlsStatus.fromCode(header.getSize()));
        builder.setSlot(header.getOffset());

        return builder.build();
    }

    /**
     * Drops the two prefix bytes, then reads five single bytes, an unsigned four-byte value from
     * offsets 5 to 8, and the byte at offset 9.
     */
    private PacketHeader parseResponse(DataContainer container) {
        byte[] frame = container.getData();
        frame = ByteUtils.removeFirstByteFromFrame(frame);
        frame = ByteUtils.removeFirstByteFromFrame(frame);
        return new PacketHeader(frame[0], frame[1], frame[2], frame[3], frame[4], ByteUtils.fourByteArrayToUnsignedLong(frame, 5), frame[9]);
    }

    /**
     * After the two prefix bytes are dropped, the next byte is the channel and the rest the
     * payload; a three-byte frame, the shortest isAck lets through, yields an empty payload.
     */
    private PayloadFrame parseRequest(DataContainer container) {
        byte[] frame = container.getData();
        frame = ByteUtils.removeFirstByteFromFrame(frame);
        frame = ByteUtils.removeFirstByteFromFrame(frame);
        return new PayloadFrame(frame[0], Arrays.copyOfRange(frame, 1, frame.length));
    }

    /**
     * More than two bytes are required so both parsers can drop two prefix bytes and still read
     * one.
     */
    private static boolean isAck(DataContainer c) {
        byte[] data = c.getData();
        return data != null && data.length > 2 && data[0] == (byte)0x02;
    }

    private static boolean isSyncFrame(DataContainer c) {
        return c.getData().length >= SYNC_FRAME_MIN_LENGTH && c.getData()[2] == (byte)0x1D;
    }

    private static boolean isSyncRequest(PayloadFrame frame) {
        return frame.getChannel() == 0x34 || frame.getChannel() == 0x30;
    }

    /**
     * Lays out three fixed leading bytes, each key's serial from Utils.intToByteArray with length
     * 4, the connectivity byte, a TLS code (1 open, 3 handshake ongoing, 0 otherwise or when null)
     * and two zero bytes; with four-byte serials that is 3 + 4 + 4 + 1 + 1 + 2 = 15, filling the
     * array exactly.
     */
    private byte[] buildSyncFrame(
            Context context,
            VirtualKeyPrivate primaryKey,
            VirtualKeyPrivate secondaryKey,
            TlsState tlsState) {
        byte[] first = serialBytes(primaryKey);
        byte[] second = serialBytes(secondaryKey);
        int tlsStatus = 0;
        if (tlsState != null) {
            if (tlsState.getStatus() == TlsState.SessionState.OPEN) {
                tlsStatus = 1;
            } else if (tlsState.getStatus() == TlsState.SessionState.HANDSHAKE_ON_GOING) {
                tlsStatus = 3;
            }
        }
        byte[] frame = new byte[13 + 2];  // +2 => 0x00 0x00
        int i = 0;
        frame[i++] = (byte)0x02; // 0x02
        frame[i++] = (byte)0xAA; // 0xAA
        frame[i++] = (byte)0x04;
        System.arraycopy(first, 0, frame, i, first.length);
        i += first.length;
        System.arraycopy(second, 0, frame, i, second.length);
        i += second.length;
        // Calling checkConnectivity here also updates the connection subscription.
        frame[i++] = checkConnectivity(context);
        frame[i++] = (byte) tlsStatus;

        System.arraycopy(ZERO_PAD, 0, frame, i, ZERO_PAD.length);
        return frame;
    }

    private static byte[] serialBytes(VirtualKeyPrivate vk) {
        // A missing key is encoded as -1, and the long serial is narrowed to int, so only its low
        // 32 bits are sent.
        final long sn = vk != null ? vk.getSerialNumber() : -1;
        return Utils.intToByteArray((int)sn, 4);
    }

    /**
     * Only TimeoutException, from either timeout in performSync, is replaced; other errors pass
     * through unchanged.
     */
    private static <T> SingleSource<T> toSyncError(Throwable throwable) {
        if (throwable instanceof TimeoutException) {
            return Single.error(new UnsynchronisedTimeException("Synchronisation failed due timeout"));
        }
        return Single.error(throwable);
    }

    private static byte[] framePayload(byte... payload) {
        byte[] frame =  new byte[payload.length + 2];  // +2 => 0x00 0xFF prefix
        int i = 0;
        frame[i++] = (byte)0x00;    // 0x00
        frame[i++] = (byte)0xFF;    // 0xFF
        System.arraycopy(payload, 0, frame, i, payload.length);
        return frame;
    }

    /**
     * Sends the request payload as unwrapped Base64 with the device id, and the frame's channel
     * byte as the function code.
     */
    private static RtcSyncJsonRequest buildRtcSyncRequest(String sharedDeviceId, PayloadFrame frame) {
        String payload = Base64.encodeToString(frame.getPayload(), Base64.NO_WRAP);
        return new RtcSyncJsonRequest
                .Builder(payload, sharedDeviceId)
                .setFunctionCode(frame.getChannel())
                .build();
    }

    /**
     * Runs before updateState, so syncData already holds the reply's mode and version when the
     * snapshot is rebuilt.
     */
    private void applyResult(PacketHeader header) {
        syncData.setMode(header.getType());
        syncData.setVersion(header.getFlags());
        header.getVersion();
    }
}
