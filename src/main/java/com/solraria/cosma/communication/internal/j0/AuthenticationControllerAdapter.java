/*
 * Bridges the plugin side and the app side of authentication: authenticate wraps the plugin's
 * channel in ChannelAdapter and passes it, with the stored context, to the
 * AuthenticationController. ChannelAdapter forwards dataReceived and writeData unchanged. The
 * returned Single is the controller's own, with a side effect that reports any error to the error
 * handler.
 */
package com.solraria.cosma.communication.internal.j0;

import android.content.Context;

import com.solraria.cosma.communication.authentication.AuthenticationController;
import com.solraria.cosma.communication.authentication.CommunicationChannel;
import com.solraria.cosma.communication.io.DataContainer;
import com.solraria.cosma.communication.io.WriteDataRequest;
import com.solraria.cosma.communication.io.WriteDataResponse;
import com.solraria.cosma.communication.plugin.authentication.PluginAuthenticationHandler;
import com.solraria.cosma.communication.plugin.authentication.PluginCommunicationChannel;
import com.solraria.cosma.communication.plugin.error.ErrorHandler;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * Lets a plugin run the app's AuthenticationController over its own channel; a failed
 * authentication is also handed to the error handler.
 */
public final class AuthenticationControllerAdapter implements PluginAuthenticationHandler {

    private final Context context;
    private final ErrorHandler errorHandler;
    private final AuthenticationController authenticationController;

    public AuthenticationControllerAdapter(Context context, ErrorHandler errorHandler,
                                           AuthenticationController authenticationController) {
        this.context = context;
        this.errorHandler = errorHandler;
        this.authenticationController = authenticationController;
    }

    @Override
    public Single<AuthenticationController.AuthenticationState> authenticate(
            AuthenticationController.AuthType authType, PluginCommunicationChannel channel) {
        // A new adapter is made for each authenticate call.
        return authenticationController
                .authenticate(context, authType, new ChannelAdapter(channel))
                .doOnError(errorHandler::handleException);
    }

    /**
     * Needed because the controller takes the app's CommunicationChannel type, not
     * PluginCommunicationChannel; each call goes straight to the wrapped channel with no buffering
     * or mapping.
     */
    private static final class ChannelAdapter implements CommunicationChannel {
        private final PluginCommunicationChannel channel;

        ChannelAdapter(PluginCommunicationChannel channel) {
            this.channel = channel;
        }

        @Override
        public Flowable<DataContainer> dataReceived() {
            return channel.dataReceived();
        }

        @Override
        public Single<WriteDataResponse> writeData(WriteDataRequest request) {
            return channel.writeData(request);
        }
    }
}
