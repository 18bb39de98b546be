/*
 * Authenticates an Ecu over a communication channel as a reactive Single. DESFIRE is handed to its
 * own authenticator. Every other type runs a chain that selects virtual keys, records the TLS
 * state, synchronizes, stores key slots, transfers messages, picks a slot, and then reuses or
 * opens a TLS session. The nested wrapper frames TLS bytes with a leading marker byte. Its
 * tlsEstablished flag, flipped by the handshake steps, decides whether traffic uses the given
 * channel or the shared communication controller. Injected collaborators are filled on the first
 * authenticate call, and slotId survives parceling.
 */
package com.solraria.cosma.core.internal.authentication;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.work.WorkManager;

import com.solraria.cosma.communication.CommunicationFactory;
import com.solraria.cosma.communication.authentication.AuthenticationController;
import com.solraria.cosma.communication.authentication.CommunicationChannel;
import com.solraria.cosma.communication.io.DataContainer;
import com.solraria.cosma.communication.io.WriteDataRequest;
import com.solraria.cosma.communication.io.WriteDataResponse;
import com.solraria.cosma.core.session.factory.SessionHolder;
import com.solraria.cosma.core.payload.PayloadFrame;
import com.solraria.cosma.core.rtcsync.RtcSynchronizer;
import com.solraria.cosma.core.rtcsync.SyncState;
import com.solraria.cosma.core.rtcsync.SyncStatus;
import com.solraria.cosma.core.rtcsync.VehicleStatus;
import com.solraria.cosma.core.session.SessionAuthenticator;
import com.solraria.cosma.core.external.DesfirePayloadBuilder;
import com.solraria.cosma.core.internal.authentication.desfire.DesfireAuthenticator;
import com.solraria.cosma.core.internal.util.PairingDoneObserver;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.RtcSyncRepository;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.exception.VirtualKeyNotFoundException;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.core.security.TlsCommunication;
import com.solraria.kaas.core.security.TlsDataContainer;
import com.solraria.kaas.core.security.TlsState;
import com.solraria.kaas.core.security.TlsWriteDataRequest;
import com.solraria.kaas.core.security.TlsWriteDataResponse;
import com.solraria.kaas.core.security.exception.UserNotAuthenticatedException;
import com.solraria.kaas.logging.Plop;

import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.inject.Inject;

import org.reactivestreams.Publisher;

/**
 * Authenticates an Ecu. If applicable a tls connection will be established.
 */
public class EcuTlsAuthenticator implements AuthenticationController {

    /**
     * Lets Android rebuild instances from a Parcel; createFromParcel goes through the protected
     * constructor, whose read order must stay in step with writeToParcel.
     */
    public static final Parcelable.Creator<EcuTlsAuthenticator> CREATOR = new Parcelable.Creator<EcuTlsAuthenticator>() {
        @Override
        public EcuTlsAuthenticator createFromParcel(Parcel in) {
            return new EcuTlsAuthenticator(in);
        }

        @Override
        public EcuTlsAuthenticator[] newArray(int size) {
            return new EcuTlsAuthenticator[size];
        }
    };
    private final TlsSlotParcelable tlsSessionStore;
    private final List<VirtualKeyPrivate> virtualKeys;
    private final VirtualKeyRepository virtualKeyRepository;
    private final RtcSyncRepository rtcSyncRepository;
    private final RtcSynchronizer handshakeStarter;
    private final VirtualKeySynchronizer ecuMessageTransfer;
    private final DesfirePayloadBuilder desfirePayloadBuilder;
    /**
     * Slot of the key chosen by selectSlot; -1 means none, the same marker isSlotUnassigned tests.
     * It is written to the Parcel, and finishTlsSession reads it before selectSlot of the current
     * run sets it.
     */
    private int slotId = -1;
    /**
     * The injected fields stay null until the first authenticate call injects them from the
     * session, which is why closeSession checks securityController for null.
     */
    @Inject
    VirtualKeySelector ecuMessageFlow;
    @Inject
    EcuMessageForwarder ecuCommandSender;
    @Inject
    SecurityController securityController;
    @Inject
    SessionAuthenticator reconnectHandler;
    @Inject
    DesfireAuthenticator desfireAuthenticator;
    @Inject
    TlsAuthenticator sessionRegistrar;
    @Inject
    PairingDoneObserver messageCleanup;
    /**
     * Created anew for each non-DESFIRE authenticate call and shared by the handshake steps, which
     * flip its tlsEstablished flag.
     */
    private TlsCommunicationWrapper tlsSession;
    /**
     * Holds the message sync started in retrieveEcuMessages so a rerun or closeSession can dispose
     * it.
     */
    private io.reactivex.disposables.Disposable ecuMessageSubscription;

    /**
     * Reads values in exactly the order writeToParcel writes them; collaborators and tlsSession
     * are not in the Parcel, so they stay null until authenticate runs.
     */
    protected EcuTlsAuthenticator(Parcel in) {
        this.virtualKeys = in.readArrayList(VirtualKeyPrivate.class.getClassLoader());
        this.virtualKeyRepository = in.readParcelable(VirtualKeyRepository.class.getClassLoader());
        this.rtcSyncRepository = in.readParcelable(RtcSyncRepository.class.getClassLoader());
        this.handshakeStarter = in.readParcelable(RtcSynchronizer.class.getClassLoader());
        this.ecuMessageTransfer = in.readParcelable(VirtualKeySynchronizer.class.getClassLoader());
        this.desfirePayloadBuilder = in.readParcelable(DesfirePayloadBuilder.class.getClassLoader());
        this.tlsSessionStore = in.readParcelable(TlsSlotParcelable.class.getClassLoader());
        this.slotId = in.readInt();
    }

    /**
     * slotId keeps its default of -1 here, so no slot is known until selectSlot runs.
     */
    public EcuTlsAuthenticator(List<VirtualKeyPrivate> virtualKeys, VirtualKeyRepository virtualKeyRepository, RtcSyncRepository rtcSyncRepository, RtcSynchronizer handshakeStarter, VirtualKeySynchronizer ecuMessageTransfer, DesfirePayloadBuilder desfirePayloadBuilder, TlsSlotParcelable tlsSessionStore) {
        this.virtualKeys = virtualKeys;
        this.virtualKeyRepository = virtualKeyRepository;
        this.rtcSyncRepository = rtcSyncRepository;
        this.handshakeStarter = handshakeStarter;
        this.ecuMessageTransfer = ecuMessageTransfer;
        this.desfirePayloadBuilder = desfirePayloadBuilder;
        this.tlsSessionStore = tlsSessionStore;
    }

    /**
     * Authenticates using the main ecu connection
     *
     * @param context             the context used for connection.
     * @param authenticationType  the authentication type used.
     * @param communicationChannel the channel used for the communication.
     * @return the authentication state which ends in a successful, vkp not present or unknown error state.
     */
    @Override
    public Single<AuthenticationState> authenticate(Context context, AuthType authenticationType, CommunicationChannel communicationChannel) {
        // A null securityController marks an instance not yet injected, such as one rebuilt from a
        // Parcel; injection fills the @Inject fields and the registrar is started with this
        // instance, so later calls skip this block.
        if (securityController == null) {
            SessionHolder.getSession().inject(this);
            sessionRegistrar.start(this);
        }

        Single<AuthenticationState> authenticationFlow;
        // DESFIRE errors go through handshakeWithRecovery with no wrapper, so no TLS flag is
        // reset, and with no onErrorResumeNext they reach the caller as errors.
        if (AuthType.DESFIRE.equals(authenticationType)) {
            authenticationFlow = desfireAuthenticator.authenticate(context, ecuMessageFlow, securityController, communicationChannel, virtualKeys, desfirePayloadBuilder)
                    .retryWhen(sessionData -> handshakeWithRecovery(null, sessionData));
        } else {
            // Each doOnSuccess below only runs side effects and passes the same value on, while
            // each flatMap replaces the snapshot with the result of an asynchronous step.
            tlsSession = new TlsCommunicationWrapper(context, communicationChannel);
            // doFinally stops the forwarder 100 ms later once the steps above it end, by success,
            // error or disposal; onErrorResumeNext at the end turns any failure into a state value
            // instead of an error signal.
            authenticationFlow = ecuMessageFlow.selectForAuthorization(virtualKeys)
                    .flatMap(ecuAuthorizationFlowState -> awaitTlsState(ecuAuthorizationFlowState))
                    .doOnSuccess(this::finishTlsSession)
                    .flatMap(authorizationFlowState -> this.startHandshake(context, communicationChannel, authorizationFlowState))
                    .flatMap(state -> updateVirtualKeySlots(state))
                    .doOnSuccess(this::submitRtcSyncIfNeeded)
                    .doOnSuccess(state -> forwardEcuMessages(communicationChannel, state))
                    .flatMap(state -> transferEcuMessages(communicationChannel, state))
                    .doFinally(() -> sendPendingEcuCommands())
                    .doOnSuccess(state -> retrieveEcuMessages(communicationChannel, state))
                    .map(this::selectSlot)
                    .flatMap((Function<AuthenticationSnapshot, SingleSource<AuthenticationState>>) this::performTlsIfEcuSuccessful)
                    .doOnSuccess(this::notifyAuthenticationState)
                    .onErrorResumeNext(EcuTlsAuthenticator::mapAuthenticationError);
        }
        // Both flows subscribe on the io scheduler, so the caller's thread does no channel work.
        return authenticationFlow.subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    @Override
    public void closeSession() {
        // Stops the message sync before closing TLS; the null check covers a call made before
        // authenticate injected the controller.
        PayloadFrame.disposeAll(ecuMessageSubscription);
        if (securityController != null) {
            securityController.closeSession();
        }
    }

    private static void logMessageRetrievalError(Throwable throwable) {
        Plop.e(throwable, "An unexpected error occurred while EcuMessages were retrieved");
    }

    private static void logEcuCommandError(Throwable throwable) {
        Plop.e("Error sending ecu commands");
    }

    private static void logSendError(Throwable throwable) {
        Plop.e("Error sending ecu commands");
    }

    /**
     * A missing virtual key gives ERROR_VK_NOT_PRESENT and anything else ERROR_UNKNOWN, so the TLS
     * flow's Single always succeeds.
     */
    private static SingleSource<AuthenticationState> mapAuthenticationError(Throwable throwable) {
        return Single.just(throwable instanceof VirtualKeyNotFoundException
                ? AuthenticationState.ERROR_VK_NOT_PRESENT
                : AuthenticationState.ERROR_UNKNOWN);
    }

    /**
     * Applied after retries give up: a TimeoutException, such as the one raised when the
     * two-minute wait in recoverFromHandshakeError runs out, becomes an ERROR_UNKNOWN result
     * passed to applySessionResult; any other error continues unchanged.
     */
    private static SingleSource<SecurityController.SessionResult> handleTimeout(Throwable throwable) {
        if (throwable instanceof TimeoutException) {
            Plop.e(throwable, "TLS handshake failed.");
            return Single.just(SecurityController.SessionResult.ERROR_UNKNOWN);
        }
        return Single.error(throwable);
    }

    /**
     * Reads the controller's current TLS state and stores it in the snapshot;
     * performTlsIfEcuSuccessful later checks it to decide whether a handshake is needed.
     */
    private Single<AuthenticationSnapshot> awaitTlsState(AuthenticationSnapshot authenticationState) {
        return securityController.getTlsState()
                .map(tlsState -> applyTlsState(authenticationState, tlsState));
    }

    /**
     * Runs before selectSlot in the chain, so slotId here comes from an earlier run or from the
     * Parcel, or is -1 on a fresh object.
     */
    private void finishTlsSession(AuthenticationSnapshot state) {
        TlsSlotParcelable.updateTlsSlot(securityController, tlsSession, state, slotId);
        messageCleanup.clear();
    }

    private SingleSource<AuthenticationSnapshot> startHandshake(Context context, CommunicationChannel comm, AuthenticationSnapshot state) {
        return handshakeStarter.synchronize(context, comm, state);
    }

    private SingleSource<AuthenticationSnapshot> transferEcuMessages(CommunicationChannel comm, AuthenticationSnapshot state) {
        return ecuMessageTransfer.processAcknowledgements(comm, state);
    }

    /**
     * The forwarder started here is stopped by onEcuMessagesSent, by the doFinally step and by
     * notifyAuthenticationState, so it can receive several stop calls.
     */
    private void forwardEcuMessages(CommunicationChannel comm, AuthenticationSnapshot state) {
        ecuCommandSender.start(comm, state.getSharedDeviceId());
    }

    private void retrieveEcuMessages(CommunicationChannel comm, AuthenticationSnapshot state) {
        // Disposing first keeps at most one sync subscription alive when authenticate runs again;
        // a sync error is only logged.
        PayloadFrame.disposeAll(ecuMessageSubscription);
        ecuMessageSubscription = ecuMessageTransfer.syncMessages(state, comm)
                .subscribe(this::onEcuMessagesSent, EcuTlsAuthenticator::logMessageRetrievalError);
    }

    /**
     * Each batch of synced messages stops the forwarder after 100 ms; delay runs on RxJava's
     * computation scheduler by default, and the list itself is not read.
     */
    private void onEcuMessagesSent(List<VehicleStatus> ecuMessages) {
        Single.just(ecuCommandSender)
                .delay(100, TimeUnit.MILLISECONDS)
                .doOnSuccess(EcuMessageForwarder::stop)
                .subscribe(EcuTlsAuthenticator::acknowledgeSend, EcuTlsAuthenticator::logEcuCommandError);
    }

    private static void acknowledgeSend(EcuMessageForwarder sender) {
        // Nothing to do once the forwarder is stopped
    }

    /**
     * Only a config flagged SYNC_NEEDED queues the background job, and that branch expects both
     * keys, since it reads both ids.
     */
    private void submitRtcSyncIfNeeded(AuthenticationSnapshot state) {
        if (state.getConfig() != null && state.getConfig().getSyncStatus() == SyncStatus.SYNC_NEEDED) {
            WorkManager workManager = WorkManager.getInstance();
            RtcSyncWorker.submitRtcSyncJob(workManager, state.getPrimaryKey().getId(), state.getSecondaryKey().getId());
        }
    }

    /**
     * Same delayed stop as onEcuMessagesSent; run from doFinally so it also happens when the flow
     * fails.
     */
    private void sendPendingEcuCommands() {
        Single.just(ecuCommandSender)
                .delay(100, TimeUnit.MILLISECONDS)
                .doOnSuccess(EcuMessageForwarder::stop)
                .subscribe(EcuTlsAuthenticator::acknowledgeSendComplete, EcuTlsAuthenticator::logSendError);
    }

    private static void acknowledgeSendComplete(EcuMessageForwarder sender) {
        // Nothing to do once the forwarder is stopped
    }

    /**
     * Stops the forwarder at once when a final state is produced; the state value is not read.
     */
    private void notifyAuthenticationState(AuthenticationState authenticationState) {
        ecuCommandSender.stop();
    }

    /**
     * The primary key gets its slot from config.getMode() and the secondary from
     * config.getVersion(). With neither key present the snapshot passes through and config is not
     * read, so config need only be non-null when a key exists.
     */
    private Single<AuthenticationSnapshot> updateVirtualKeySlots(AuthenticationSnapshot authenticationState) {
        VirtualKeyPrivate primaryKey = authenticationState.getPrimaryKey();
        VirtualKeyPrivate secondaryKey = authenticationState.getSecondaryKey();

        if (primaryKey != null || secondaryKey != null) {
            SyncState config = authenticationState.getConfig();
            byte primarySlot = config.getMode();
            byte secondarySlot = config.getVersion();
            List<VirtualKeyPrivate> virtualKeys = new ArrayList<>();

            if (primaryKey != null) {
                // The byte widens with sign, so a stored 0xFF becomes slot -1, the unassigned
                // marker.
                primaryKey.setSlotId((int) primarySlot);
                virtualKeys.add(primaryKey);
            }

            if (secondaryKey != null) {
                secondaryKey.setSlotId((int) secondarySlot);
                virtualKeys.add(secondaryKey);
            }

            // Only the repository write matters; the snapshot continues unchanged after it
            // completes.
            return virtualKeyRepository.updateVirtualKeys(virtualKeys)
                    .map(updatedKeys -> withUpdatedKeys(authenticationState, updatedKeys))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io());
        } else {
            return Single.just(authenticationState);
        }
    }

    private static AuthenticationSnapshot withUpdatedKeys(AuthenticationSnapshot authenticationState, List<VirtualKeyPrivate> updatedKeys) {
        // The updated keys aren't used later, so no mapping is needed
        return authenticationState;
    }

    private AuthenticationSnapshot selectSlot(AuthenticationSnapshot authenticationState) {
        // Try to obtain primary key slot - if primary key is not usable fallback to secondary key
        VirtualKeyPrivate primaryKey = authenticationState.getPrimaryKey();
        VirtualKeyPrivate secondaryKey = authenticationState.getSecondaryKey();

        VirtualKeyPrivate selectedKey;
        // && binds tighter than ||, so the secondary is picked when the primary is null, or when
        // the primary has no slot and the secondary has one. Example: primary -1, secondary 2
        // picks the secondary and slotId becomes 2; both -1 keeps the primary, and
        // performTlsHandshake later returns ERROR_VK_NOT_PRESENT.
        if (primaryKey == null || isSlotUnassigned(primaryKey) && secondaryKey != null && !isSlotUnassigned(secondaryKey)) {
            selectedKey = secondaryKey;
        } else {
            selectedKey = primaryKey;
        }

        // Kept in the field so the next run's finishTlsSession and the Parcel see it.
        slotId = selectedKey.getSlotId();

        AuthenticationSnapshot.AuthenticationSnapshotBuilder builder = authenticationState.toBuilder();
        // The chosen key travels as the fallback key that performTlsIfEcuSuccessful reads.
        builder.setFallbackKey(selectedKey);
        return builder.build();
    }

    private static boolean isSlotUnassigned(VirtualKeyPrivate primaryKey) {
        return primaryKey.getSlotId() == -1;
    }

    private SingleSource<AuthenticationState> performTlsIfEcuSuccessful(AuthenticationSnapshot authenticationState) {
        // An unauthenticated snapshot skips TLS entirely and yields ERROR_UNKNOWN.
        if (authenticationState.isAuthenticated()) {
            TlsState tlsState = authenticationState.getTlsState();
            // When both the TLS status and the options report open, the existing session is
            // reused: the flag routes traffic through the communication controller and no
            // handshake runs.
            if (tlsState.getStatus().isOpen() && authenticationState.getOptions().isOpen()) {
                tlsSession.tlsEstablished = true;
                return Single.just(AuthenticationState.SUCCESSFUL);
            }
            // fromCallable turns a null fallback key into a NullPointerException, which the flow's
            // onErrorResumeNext maps to ERROR_UNKNOWN.
            return Single.fromCallable(authenticationState::getFallbackKey)
                    .flatMap(virtualKeyPrivate -> performTlsHandshake(authenticationState, virtualKeyPrivate));
        } else {
            Plop.e("Can not perform tls handshake as ecu messages were not transfered successful.");
            return Single.just(AuthenticationState.ERROR_UNKNOWN);
        }
    }

    private SingleSource<AuthenticationState> performTlsHandshake(AuthenticationSnapshot authenticationState, VirtualKeyPrivate fallbackKey) {
        // A session that is open but not accepted by the options is closed first, and the flag
        // drops to false so the handshake bytes use the plain channel.
        if (authenticationState.getTlsState().getStatus().isOpen()) {
            securityController.closeSession();
            tlsSession.tlsEstablished = false;
        }
        // A slot of -1 means no usable key slot was found, so no handshake is tried.
        if (fallbackKey.getSlotId() != -1) {
            TlsCommunicationWrapper session = tlsSession;
            // Each openSession failure goes to handshakeWithRecovery; an emitted item resubscribes
            // openSession, while an error ends the retries and reaches handleTimeout.
            return securityController.openSession(session, fallbackKey)
                    .retryWhen((handshake) -> handshakeWithRecovery(session, handshake))
                    .onErrorResumeNext(EcuTlsAuthenticator::handleTimeout)
                    .map(this::applySessionResult);
        } else {
            Plop.e("Can not perform tls handshake as slotId can't be determined during status handshake and ecu message transfer.");
            return Single.just(AuthenticationState.ERROR_VK_NOT_PRESENT);
        }
    }

    /**
     * Built for retryWhen: each error is mapped to a recovery publisher, whose item triggers
     * another attempt and whose error stops retrying.
     */
    private Publisher handshakeWithRecovery(TlsCommunicationWrapper tlsCommunicationWrapper, Flowable<Throwable> handshake) {
        return handshake
                .flatMap(throwable -> recoverFromHandshakeError(tlsCommunicationWrapper, throwable));
    }

    /**
     * The flag follows the outcome: after success, reads and writes switch to the communication
     * controller; after failure, they stay on the channel.
     */
    private AuthenticationState applySessionResult(SecurityController.SessionResult sessionResult) {
        if (sessionResult.isSuccessful()) {
            tlsSession.tlsEstablished = true;
            return AuthenticationState.SUCCESSFUL;
        } else {
            tlsSession.tlsEstablished = false;
            return AuthenticationState.ERROR_UNKNOWN;
        }
    }

    private Publisher recoverFromHandshakeError(TlsCommunicationWrapper tlsCommunicationWrapper, Throwable throwable) {
        // Only a user-authentication failure with a reconnect handler waits, for up to two
        // minutes, cancelling the handler on timeout or error. Example: the user finishes in 30 s,
        // true arrives and the handshake is retried; after 2 min a TimeoutException ends retrying,
        // and on the TLS path handleTimeout turns it into ERROR_UNKNOWN.
        if ((throwable instanceof UserNotAuthenticatedException) && reconnectHandler != null) {
            return reconnectHandler.observeResult().timeout(2, TimeUnit.MINUTES)
                    .doOnError(this::cancelReconnect)
                    .flatMap(authenticationDone -> EcuTlsAuthenticator.retryAfterAuthFailure(tlsCommunicationWrapper, throwable, authenticationDone))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io());
        } else {
            // Any other error ends retrying; the wrapper, null on the DESFIRE path, is reset so
            // traffic returns to the channel.
            if (tlsCommunicationWrapper != null) {
                tlsCommunicationWrapper.tlsEstablished = false;
            }
            return Flowable.error(throwable);
        }
    }

    private void cancelReconnect(Throwable throwable) {
        reconnectHandler.cancelAuthentication();
    }

    /**
     * true emits one item and so one retry; false resets the flag and rethrows the original
     * authentication error.
     */
    private static Publisher retryAfterAuthFailure(TlsCommunicationWrapper tlsCommunicationWrapper, Throwable throwable, Boolean authenticationDone) {
        if (authenticationDone) {
            return Flowable.just(Boolean.TRUE);
        } else {
            if (tlsCommunicationWrapper != null) {
                tlsCommunicationWrapper.tlsEstablished = false;
            }
            return Flowable.error(throwable);
        }
    }

    private static AuthenticationSnapshot applyTlsState(AuthenticationSnapshot authenticationState, TlsState tlsState) {
        AuthenticationSnapshot.AuthenticationSnapshotBuilder builder = authenticationState.toBuilder();
        builder.setTlsState(tlsState);
        return builder.build();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the protected constructor; only these fields and slotId are stored,
        // never the injected collaborators or the TLS wrapper.
        dest.writeList(this.virtualKeys);
        dest.writeParcelable(this.virtualKeyRepository, flags);
        dest.writeParcelable(this.rtcSyncRepository, flags);
        dest.writeParcelable(this.handshakeStarter, flags);
        dest.writeParcelable(this.ecuMessageTransfer, flags);
        dest.writeParcelable(this.desfirePayloadBuilder, flags);
        dest.writeParcelable(this.tlsSessionStore, flags);
        dest.writeInt(this.slotId);
    }

    /**
     * Frames carrying TLS bytes start with marker byte 1, and tlsEstablished picks the transport:
     * false uses the given channel, true uses the communication controller that
     * CommunicationFactory returns for the same context.
     */
    public static final class TlsCommunicationWrapper implements TlsCommunication {

        private final Context context;
        private final CommunicationChannel channel;
        private boolean tlsEstablished = false;

        public TlsCommunicationWrapper(Context context, CommunicationChannel channel) {
            this.context = context;
            this.channel = channel;
        }

        @Override
        public final Flowable<TlsDataContainer> dataReceived() {
            // Both sources stay subscribed, but the gates pass channel frames only while TLS is
            // not established and controller frames only once it is. Consecutive duplicates, as
            // judged by the duplicate filter, are dropped, frames without the leading marker are
            // discarded, and the marker is stripped.
            return Flowable.merge(
                    channel.dataReceived()
                            .filter(PayloadFrame.payloadFilter())
                            .map(this::logChannelData)
                            .filter(plainContainer -> acceptsPlainData(plainContainer)),
                    CommunicationFactory.INSTANCE.getCommunicationController(context).dataReceived()
                            .filter(PayloadFrame.payloadFilter())
                            .map(this::logCommunicationData)
                            .filter(tlsContainer -> isTlsEstablished(tlsContainer))
            )
                    .distinctUntilChanged(ContainerFilters.duplicateFilter())
                    .filter(tlsContainer -> isTlsFrame(tlsContainer))
                    .map((container) -> toTlsDataContainer(container));
        }

        @Override
        public final Single<TlsWriteDataResponse> writeData(TlsWriteDataRequest request) {
            // The request gains the marker byte and goes out on whichever transport the flag
            // selects at that moment; the response state is then translated back.
            return Single.just(request)
                    .map(TlsCommunicationWrapper::toWriteRequest)
                    .flatMap(writeRequest -> writeViaChannel(writeRequest))
                    .map(TlsCommunicationWrapper::toTlsResponse);
        }

        private static WriteDataRequest toWriteRequest(TlsWriteDataRequest request) {
            // An n-byte payload becomes n + 1 bytes; for example, payload [7, 9] is sent as [1, 7,
            // 9].
            byte[] tlsPayload = new byte[(request.getPayload().length + 1)];
            // Leading marker byte flags the payload as tls data
            tlsPayload[0] = 1;
            System.arraycopy(request.getPayload(), 0, tlsPayload, 1, request.getPayload().length);
            return WriteDataRequest.build(tlsPayload);
        }

        private DataContainer logChannelData(DataContainer container) {
            return container;
        }

        private DataContainer logCommunicationData(DataContainer container) {
            return container;
        }

        private boolean acceptsPlainData(DataContainer plain) {
            // Gate for the plain channel: it ignores the container and lets data through only
            // while no TLS session is marked established.
            return !tlsEstablished;
        }

        private boolean isTlsEstablished(DataContainer container) {
            // Gate for the communication controller: it lets data through only once the flag is
            // set.
            return tlsEstablished;
        }

        private static boolean isTlsFrame(DataContainer tlsContainer) {
            // Expects at least one byte; only a leading 1 marks a TLS frame.
            return tlsContainer.getData()[0] == 1;
        }

        private static TlsDataContainer toTlsDataContainer(DataContainer container) {
            // Drops the marker, so [1, 7, 9] yields TLS data [7, 9], the inverse of
            // toWriteRequest.
            byte[] tlsData = new byte[(container.getData().length - 1)];
            System.arraycopy(container.getData(), 1, tlsData, 0, tlsData.length);
            return new TlsDataContainer(tlsData);
        }

        private SingleSource<WriteDataResponse> writeViaChannel(WriteDataRequest writeRequest) {
            // The flag is read at write time, so a write issued right after it flips already uses
            // the new transport.
            if (tlsEstablished) {
                return CommunicationFactory.INSTANCE.getCommunicationController(context).writeData(writeRequest);
            } else {
                return channel.writeData(writeRequest);
            }
        }

        private static TlsWriteDataResponse toTlsResponse(WriteDataResponse response) {
            TlsWriteDataResponse.State state;
            // Each listed state maps to the TLS state of the same name; any other value becomes
            // ERROR_UNKNOWN.
            switch (response.getState()) {
                case SUCCESSFUL:
                    state = TlsWriteDataResponse.State.SUCCESSFUL;
                    break;
                case ERROR_NO_DEVICE_CONNECTED:
                    state = TlsWriteDataResponse.State.ERROR_NO_DEVICE_CONNECTED;
                    break;
                case ERROR_NO_DEVICE_CAN_HANDLE_REQUEST:
                    state = TlsWriteDataResponse.State.ERROR_NO_DEVICE_CAN_HANDLE_REQUEST;
                    break;
                case ERROR_BLE_COMMUNICATION_FAILED:
                    state = TlsWriteDataResponse.State.ERROR_BLE_COMMUNICATION_FAILED;
                    break;
                case ERROR_TIMEOUT:
                    state = TlsWriteDataResponse.State.ERROR_TIMEOUT;
                    break;
                default:
                    state = TlsWriteDataResponse.State.ERROR_UNKNOWN;
                    break;
            }
            return TlsWriteDataResponse.build(state);
        }
    }

}
