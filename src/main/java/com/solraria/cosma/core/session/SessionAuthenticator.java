/*
 * Runs a user-authentication request while the link is held not connectable, then makes it
 * connectable again and publishes the outcome on a PublishProcessor. Subscribing to observeResult
 * starts the chain in connect: setNotConnectable, then requestUserAuthentication, then
 * setConnectable for each answer, and finally emitting that answer. Upstream errors are replaced
 * by restoring connectability and emitting false; errors past that point are logged and reported
 * as false. The running chain is held in subscription, which connect, cancelAuthentication and
 * dispose each pass to PayloadFrame.disposeAll.
 */
package com.solraria.cosma.core.session;

import com.solraria.cosma.communication.CommunicationController;
import com.solraria.cosma.core.external.UserAuthenticationController;
import com.solraria.cosma.core.payload.PayloadFrame;
import com.solraria.kaas.logging.Plop;

import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscription;

public final class SessionAuthenticator {
  private final CommunicationController communication;
  private final UserAuthenticationController authentication;
  /**
   * Hot processor: results emitted while no one is subscribed are lost, and each new subscriber
   * starts a fresh authentication.
   */
  private final io.reactivex.processors.PublishProcessor<Boolean> resultSubject;
  private Disposable subscription;

  SessionAuthenticator(
      CommunicationController communicationController,
      UserAuthenticationController userAuthenticationController) {
    communication = communicationController;
    authentication = userAuthenticationController;
    resultSubject = io.reactivex.processors.PublishProcessor.create();
  }

  /**
   * Drops the connection result so that the chain keeps the authentication answer.
   */
  private static Boolean selectFirst(Boolean authenticated, Boolean connected) {
    return authenticated;
  }

  private void emitResult(Boolean isAuthenticated) {
    // the array is discarded and has no effect
    resultSubject.onNext(isAuthenticated);
  }

  private SingleSource<Boolean> connectThen(Boolean isAuthenticated) {
    SingleSource flatMap =
        communication
            .setConnectable()
            .map(connected -> selectFirst(isAuthenticated, connected));
    return flatMap;
  }

  private SingleSource connectOnly(Boolean notUsed) {
    SingleSource andThen = communication.setConnectable();
    return andThen;
  }

  /**
   * Whatever the error, connectability is restored and the failure is reported as a single false.
   */
  private Publisher<Boolean> connectOnFailure(Throwable t) {
    Publisher authenticationFailed =
        communication
            .setConnectable()
            .map(connected -> selectFirst(false, connected))
            .toFlowable();
    return authenticationFailed;
  }

  private Publisher<Boolean> requestAuthentication(Boolean notUsed) {
    Publisher uac = authentication.requestUserAuthentication();
    return uac;
  }

  /**
   * The Subscription argument is ignored. The previous chain is released before a new one is
   * stored, so only the latest subscriber's request stays active.
   */
  private void connect(Subscription disposable) {
    PayloadFrame.disposeAll(subscription);
    subscription =
        communication
            .setNotConnectable()
            .flatMapPublisher(this::requestAuthentication)
            .flatMapSingle(this::connectThen)
            .onErrorResumeNext(this::connectOnFailure)
            .subscribe((Consumer<Boolean>) this::emitResult, (Consumer<Throwable>) this::handleError);
  }

  private void handleError(Throwable t) {
    Plop.e(t, "An unexpected error occurred while requesting user authentication.");
    resultSubject.onNext(false);
  }

  /**
   * Stops the running chain, asks the authentication controller to cancel, then makes the link
   * connectable again. The returned Disposable is not kept.
   */
  public void cancelAuthentication() {
    PayloadFrame.disposeAll(subscription);
    authentication
        .requestCancelAuthentication()
        .flatMap((Function) (Function<Boolean, SingleSource>) this::connectOnly)
        .subscribe();
  }

  public Flowable<Boolean> observeResult() {
    // connect runs on every subscription to this Flowable, which is what starts the flow.
    Flowable<Boolean> c = resultSubject.doOnSubscribe((Consumer<Subscription>) this::connect);
    return c;
  }

  public void dispose() {
    PayloadFrame.disposeAll(subscription);
  }
}
