/*
 * Restarts TLS authentication after the security controller reports a fatal TLS alert. start
 * subscribes to TLS state changes. Each fatal alert first closes the current session on the given
 * controller, then after 100 ms starts a new TLS authentication over a channel that passes only
 * payload containers. While that authentication runs, a second subscription watches for
 * disconnects and cancels the authentication if the link drops. In turn, the authentication's
 * first state or its error cancels the disconnect watch. All work is scheduled on a newThread
 * scheduler, and dispose releases all three subscriptions.
 */
package com.solraria.cosma.core.internal.authentication;

import android.content.Context;

import com.solraria.cosma.communication.CommunicationController;
import com.solraria.cosma.communication.authentication.AuthenticationController;
import com.solraria.cosma.communication.authentication.CommunicationChannel;
import com.solraria.cosma.communication.connection.ConnectionEvent;
import com.solraria.cosma.communication.internal.exception.VirtualKeyNotPresentException;
import com.solraria.cosma.communication.io.DataContainer;
import com.solraria.cosma.communication.io.WriteDataRequest;
import com.solraria.cosma.communication.io.WriteDataResponse;
import com.solraria.cosma.core.error.ErrorHandler;
import com.solraria.cosma.core.payload.PayloadFrame;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.core.security.TlsState;
import com.solraria.kaas.logging.Plop;

import io.reactivex.disposables.Disposable;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Scheduler;
import io.reactivex.Single;

import java.util.concurrent.TimeUnit;

/**
 * handles TLS channel states.
 *
 */
public class TlsAuthenticator {

    private final SecurityController securityController;
    private final Context context;
    private final CommunicationController communicationController;
    private final ErrorHandler errorHandler;
    private final Scheduler scheduler;
    /**
     * Each subscription is disposed before it is replaced, so at most one of each kind is active.
     */
    private Disposable tlsStateSubscription;
    private Disposable connectionSubscription;
    private Disposable authenticationSubscription;

    public TlsAuthenticator(Context context,
                            SecurityController securityController,
                            CommunicationController communicationController,
                            ErrorHandler errorHandler) {
        this.securityController = securityController;
        this.context = context;
        this.communicationController = communicationController;
        this.errorHandler = errorHandler;
        // Schedulers.newThread gives each subscription's work a new thread instead of a shared
        // pool.
        this.scheduler = Schedulers.newThread();
    }

    /**
     * Reports a missing virtual key to the error handler. Every state received, error or not, ends
     * the disconnect watch, so the first state delivered stops further disconnects from aborting
     * anything.
     */
    private void onAuthenticationState(AuthenticationController.AuthenticationState state) {
        if (state == AuthenticationController.AuthenticationState.ERROR_VK_NOT_PRESENT) {
            errorHandler.onError(new VirtualKeyNotPresentException());
        }

        disposeConnectionSubscription();
    }

    private static void closeSession(AuthenticationController controller, TlsState tlsState) {
        controller.closeSession();
    }

    /**
     * A disconnect aborts the running authentication, while the disconnect watch itself stays
     * subscribed.
     */
    private void onConnectionEvent(ConnectionEvent connectionEvent) {
        PayloadFrame.disposeAll(authenticationSubscription);
    }

    private static void logTlsError(Throwable e) {
        Plop.e(e, "An error occurred while receiving tls state events.");
    }

    private static void logConnectionError(Throwable e) {
        Plop.e(e, "An error occurred observing disconnects events.");
    }

    /**
     * Compares with equals on the constant, so a null level counts as non-fatal.
     */
    private boolean isFatalAlert(TlsState tlsState) {
        return TlsState.AlertLevel.FATAL.equals(tlsState.getLevel());
    }

    private void disposeConnectionSubscription() {
        PayloadFrame.disposeAll(connectionSubscription);
    }

    private void startAuthentication(AuthenticationController controller,
                                     TlsState tlsState) {
        PayloadFrame.disposeAll(authenticationSubscription);
        authenticationSubscription = controller
                .authenticate(context, AuthenticationController.AuthType.TLS, new AuthenticationChannel(communicationController))
                .subscribeOn(scheduler)
                .observeOn(scheduler)
                .subscribe(this::onAuthenticationState, this::onTlsStateError);
        // skip(1) drops the first event the stream emits after subscribing. Only later events that
        // report not connected abort the authentication.
        PayloadFrame.disposeAll(connectionSubscription);
        connectionSubscription = communicationController
                .connectionStateChanged()
                .skip(1L)
                .filter(TlsAuthenticator::isDisconnected)
                .subscribeOn(scheduler)
                .subscribe(this::onConnectionEvent, TlsAuthenticator::logConnectionError);
    }

    public final void dispose() {
        PayloadFrame.disposeAll(
                tlsStateSubscription,
                connectionSubscription,
                authenticationSubscription);
    }

    /**
     * The session is closed in doOnNext, before the 100 ms delay, so the old session is closed
     * before re-authentication begins. Calling start again replaces the previous TLS state
     * subscription.
     */
    public final void start(AuthenticationController controller) {
        PayloadFrame.disposeAll(tlsStateSubscription);

        tlsStateSubscription = securityController
                .tlsStateChanged()
                .filter(this::isFatalAlert) // ignore all non fatal alert
                .doOnNext(tlsState -> closeSession(controller, tlsState))
                .delay(100L, TimeUnit.MILLISECONDS)
                .subscribeOn(scheduler)
                .observeOn(scheduler)
                .subscribe(tlsState -> startAuthentication(controller, tlsState), TlsAuthenticator::logTlsError);
    }

    private static boolean isDisconnected(ConnectionEvent event) {
        return !event.isConnected();
    }

    /**
     * An authentication failure also ends the disconnect watch, as onAuthenticationState does.
     */
    private void onTlsStateError(Throwable e) {
        Plop.e(e, "An error occurred while receiving tls state events.");
        PayloadFrame.disposeAll(connectionSubscription);
    }

    /**
     * Filters to payload containers the same way RtcSyncWorker's channel wrapper does, and
     * delegates writes unchanged.
     */
    static final class AuthenticationChannel implements CommunicationChannel {

        private final CommunicationController communicationController;

        private AuthenticationChannel(CommunicationController communicationController) {
            this.communicationController = communicationController;
        }

        @Override
        public final Flowable<DataContainer> dataReceived() {
            return communicationController.dataReceived().filter(PayloadFrame.payloadFilter());
        }

        @Override
        public final Single<WriteDataResponse> writeData(WriteDataRequest dataRequest) {
            return communicationController.writeData(dataRequest);
        }
    }
}
