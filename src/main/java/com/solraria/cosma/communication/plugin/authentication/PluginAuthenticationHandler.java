package com.solraria.cosma.communication.plugin.authentication;

import androidx.annotation.Keep;

import com.solraria.cosma.communication.authentication.AuthenticationController;

import g.a.x;

@Keep
public interface PluginAuthenticationHandler {

    x<AuthenticationController.AuthenticationState> authenticate(AuthenticationController.AuthType authType, PluginCommunicationChannel communicationChannel);

}
