/*
 * Interface a plugin implements to authenticate with a given auth type over a supplied channel,
 * reporting the resulting authentication state as a single asynchronous value.
 */
package com.solraria.cosma.communication.plugin.authentication;

import androidx.annotation.Keep;

import com.solraria.cosma.communication.authentication.AuthenticationController;

import io.reactivex.Single;

@Keep
public interface PluginAuthenticationHandler {

    Single<AuthenticationController.AuthenticationState> authenticate(AuthenticationController.AuthType authType, PluginCommunicationChannel communicationChannel);

}
