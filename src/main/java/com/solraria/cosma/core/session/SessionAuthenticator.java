package com.solraria.cosma.core.session;

import com.solraria.cosma.communication.CommunicationController;
import com.solraria.cosma.core.external.UserAuthenticationController;
import com.solraria.cosma.core.payload.PayloadFrame;
import com.solraria.kaas.logging.Plop;

import g.a.b0;
import g.a.e0.c_2;
import g.a.h0.f_2;
import g.a.h0.g_2;
import g.a.h_2;

import l.c.b_2;
import l.c.d_2;

public final class SessionAuthenticator {
  private final CommunicationController communication;
  private final UserAuthenticationController authentication;
  /**
   * Outlives individual flows; each run pushes its Boolean outcome here.
   */
  private final g.a.l0.c_2<Boolean> resultSubject;
  private c_2 subscription;

  SessionAuthenticator(
      CommunicationController communicationController,
      UserAuthenticationController userAuthenticationController) {
    communication = communicationController;
    authentication = userAuthenticationController;
    resultSubject = g.a.l0.c_2.p();
  }

  /**
   * Keeps the authentication outcome and ignores the connect result.
   */
  private static Boolean selectFirst(Boolean authenticated, Boolean connected) {
    return authenticated;
  }

  private void emitResult(Boolean isAuthenticated) {
    // the array is discarded and has no effect
    (new Object[1])[0] = isAuthenticated;
    resultSubject.onNext(isAuthenticated);
  }

  private b0 connectThen(Boolean isAuthenticated) {
    b0 flatMap =
        communication
            .setConnectable()
            .e(connected -> selectFirst(isAuthenticated, connected));
    return flatMap;
  }

  private b0 connectOnly(Boolean notUsed) {
    b0 andThen = communication.setConnectable();
    return andThen;
  }

  private b_2 connectOnFailure(Throwable t) {
    b_2 authenticationFailed = communication.setConnectable().d();
    return authenticationFailed;
  }

  private b_2 requestAuthentication(Boolean notUsed) {
    b_2 uac = authentication.requestUserAuthentication();
    return uac;
  }

  /**
   * Disposes any earlier run first, so only one flow is active. It marks communication not
   * connectable, requests user authentication, then calls setConnectable again. The failure
   * handler also calls setConnectable.
   */
  private void connect(d_2 disposable) {
    PayloadFrame.disposeAll(subscription);
    subscription =
        communication
            .setNotConnectable()
            .b(this::requestAuthentication)
            .e(this::connectThen)
            .g(this::connectOnFailure)
            .a((f_2<Boolean>) this::emitResult, (f_2<Throwable>) this::handleError);
  }

  private void handleError(Throwable t) {
    Plop.e(t, "An unexpected error occurred while requesting user authentication.");
    // Errors become a false result, so observers see a failure instead of an error.
    resultSubject.onNext(false);
  }

  public void cancelAuthentication() {
    // Stops the running flow before asking for cancellation; connectOnly then calls
    // setConnectable.
    PayloadFrame.disposeAll(subscription);
    authentication
        .requestCancelAuthentication()
        .a((g_2) (g_2<Boolean, b0>) this::connectOnly)
        .c();
  }

  public h_2<Boolean> observeResult() {
    // connect is handed to resultSubject here, so each use starts a new flow.
    h_2<Boolean> c = resultSubject.c((f_2<d_2>) this::connect);
    return c;
  }

  public void dispose() {
    // Disposes only the running flow; resultSubject is kept.
    PayloadFrame.disposeAll(subscription);
  }
}
