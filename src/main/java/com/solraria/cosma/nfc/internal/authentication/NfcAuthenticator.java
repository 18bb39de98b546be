/*
 * Runs authentication for the NFC plugin in two stages. startAuthentication subscribes to the
 * connector's authentication events. A location event starts the configured handler's DESFIRE
 * authentication over an adapter around the NfcCommunication plugin, and an event without a
 * location stops any running authentication. Failed states go to the config's error handler as
 * NfcAuthenticationFailedException, stream errors are only logged, and cancelAuthentication
 * disposes both subscriptions.
 */
package com.solraria.cosma.nfc.internal.authentication;

import com.solraria.cosma.communication.authentication.AuthenticationController;
import com.solraria.cosma.communication.io.DataContainer;
import com.solraria.cosma.communication.io.WriteDataRequest;
import com.solraria.cosma.communication.io.WriteDataResponse;
import com.solraria.cosma.communication.plugin.Plugin;
import com.solraria.cosma.communication.plugin.PluginConfig;
import com.solraria.cosma.communication.plugin.authentication.PluginAuthenticationHandler;
import com.solraria.cosma.communication.plugin.authentication.PluginCommunicationChannel;
import com.solraria.cosma.communication.plugin.error.ErrorHandler;
import com.solraria.cosma.nfc.exception.NfcAuthenticationFailedException;
import com.solraria.cosma.nfc.internal.NfcReaderLocation;
import com.solraria.cosma.nfc.internal.NfcServiceConnector;
import com.solraria.cosma.nfc.internal.plugin.NfcCommunication;
import com.solraria.cosma.nfc.internal.util.DisposableUtils;
import com.solraria.kaas.logging.Plop;

import io.reactivex.disposables.Disposable;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;

/**
 * Manages authentication process of plugin.
 */
@SuppressWarnings("WeakerAccess")
public class NfcAuthenticator {
    private final NfcCommunication plugin;
    /**
     * At most one authentication run is kept, because each new location event disposes the
     * previous run first.
     */
    private Disposable authSubscription;
    /**
     * Subscription to the connector's event stream, replaced on each startAuthentication call.
     */
    private Disposable connectSubscription;

    public NfcAuthenticator(NfcCommunication plugin) {
        this.plugin = plugin;
    }

    private static void logStartError(Throwable throwable) {
        Plop.e(throwable, "[NFC] Authentication throws exception.");
    }

    private static void logAuthError(Throwable throwable) {
        Plop.e(throwable, "[NFC] Authentication throws exception.");
    }

    /**
     * Only unsuccessful states are reported; a successful state needs no action.
     */
    private static void handleAuthState(ErrorHandler errorHandler, NfcReaderLocation location, AuthenticationController.AuthenticationState state) {
        if (!state.isSuccessful()) {
            errorHandler.handleException(new NfcAuthenticationFailedException(location));
        }
    }

    public final void cancelAuthentication() {
        DisposableUtils.disposeAll(connectSubscription, authSubscription);
    }

    public final void startAuthentication(NfcServiceConnector connector, PluginConfig config) {
        // Disposing first stops a repeated call from leaving two event subscriptions alive, while
        // any authentication already running is left untouched.
        DisposableUtils.disposeAll(connectSubscription);
        this.connectSubscription = connector.startAuthentication()
                .subscribe(event -> onAuthenticationEvent(config, event),
                        NfcAuthenticator::logStartError);
    }

    private void onAuthenticationEvent(PluginConfig config, AuthenticationEvent event) {
        if (event.getNfcServiceConnector()) {
            final PluginAuthenticationHandler authHandler = config.getAuthenticationHandler();
            // The flag from getNfcServiceConnector stands in for a type check before this cast.
            final NfcReaderLocation location = ((AuthenticationEvent.LocationAuthentication) event).getLocation();
            final ErrorHandler errorHandler = config.getErrorHandler();
            DisposableUtils.disposeAll(authSubscription);
            // Authentication runs and is observed on the io scheduler, so handleAuthState is
            // called off the subscribing thread.
            this.authSubscription = authHandler.authenticate(AuthenticationController.AuthType.DESFIRE, new PluginChannelAdapter(plugin))
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(state -> handleAuthState(errorHandler, location, state),
                            NfcAuthenticator::logAuthError);
        } else {
            // An event without a location ends any authentication in progress.
            DisposableUtils.disposeAll(authSubscription);
        }
    }

    /**
     * Exposes only the plugin's data stream and write method as the channel the authentication
     * handler talks through.
     */
    static final class PluginChannelAdapter implements PluginCommunicationChannel {
        private final Plugin.Communication communication;

        PluginChannelAdapter(Plugin.Communication communication) {
            this.communication = communication;
        }

        @Override
        public final Flowable<DataContainer> dataReceived() {
            return this.communication.dataReceived();
        }

        @Override
        public final Single<WriteDataResponse> writeData(WriteDataRequest writeRequest) {
            return this.communication.writeData(writeRequest);
        }
    }
}
