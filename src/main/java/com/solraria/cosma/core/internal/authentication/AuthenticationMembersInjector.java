/*
 * Static setters that write collaborators into package-visible fields of an EcuTlsAuthenticator,
 * in the style of Dagger members injection. Each method assigns exactly one field and does no
 * checks, so a null argument leaves that field null. The method names do not always match the
 * field they fill: injectObserver, for example, sets ecuMessageFlow.
 */
package com.solraria.cosma.core.internal.authentication;

import com.solraria.cosma.core.session.SessionAuthenticator;
import com.solraria.cosma.core.internal.authentication.desfire.DesfireAuthenticator;
import com.solraria.cosma.core.internal.util.PairingDoneObserver;
import com.solraria.kaas.core.security.SecurityController;

import dagger.MembersInjector;

public final class AuthenticationMembersInjector {

    public static void injectEventSource(EcuTlsAuthenticator authenticator,
                                         SessionAuthenticator sessionAuthenticator) {
        authenticator.reconnectHandler = sessionAuthenticator;
    }

    /**
     * The forwarder becomes ecuCommandSender. EcuMessageForwarder in this package is the class
     * that collects ECU responses and schedules their upload.
     */
    public static void injectForwarder(EcuTlsAuthenticator authenticator,
                                       EcuMessageForwarder forwarder) {
        authenticator.ecuCommandSender = forwarder;
    }

    public static void injectAuthenticator(EcuTlsAuthenticator authenticator,
                                           TlsAuthenticator tlsAuthenticator) {
        authenticator.sessionRegistrar = tlsAuthenticator;
    }

    public static void injectObserver(EcuTlsAuthenticator authenticator,
                                      VirtualKeySelector selector) {
        authenticator.ecuMessageFlow = selector;
    }

    /**
     * The DesfireAuthenticator goes into desfireAuthenticator, even though the method calls it a
     * state machine.
     */
    public static void injectStateMachine(EcuTlsAuthenticator authenticator,
                                          DesfireAuthenticator machine) {
        authenticator.desfireAuthenticator = machine;
    }

    /**
     * The PairingDoneObserver is stored as messageCleanup.
     */
    public static void injectTaskRunner(EcuTlsAuthenticator authenticator,
                                        PairingDoneObserver runner) {
        authenticator.messageCleanup = runner;
    }

    public static void injectSecurityController(EcuTlsAuthenticator authenticator,
                                                SecurityController controller) {
        authenticator.securityController = controller;
    }
}
