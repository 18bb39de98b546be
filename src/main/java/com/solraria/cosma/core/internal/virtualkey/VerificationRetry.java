/*
 * Drives retryWhen for one key check: every upstream error goes to handleError. The first
 * SecurityException starts a call to the owner's keySource.fetchKey() and may lead to a
 * resubscribe. Any other error, or a second failure in a row, is passed on. The retrying flag is
 * the only state, and it covers every error this instance sees.
 */
package com.solraria.cosma.core.internal.virtualkey;

import com.solraria.kaas.core.security.exception.SecurityException;

import io.reactivex.functions.Function;
import io.reactivex.Flowable;

import org.reactivestreams.Publisher;

// Retries once after refreshing the middleware key when a signature check fails
final class VerificationRetry implements Function {
  private VirtualKeyVerifier owner;
  /**
   * True once a retry has been requested. The next error is then passed on and the flag is reset,
   * so each run of failures gets at most one retry.
   */
  private boolean retrying;

  VerificationRetry(VirtualKeyVerifier owner) {
    this.owner = owner;
    this.retrying = false;
  }

  private Publisher handleError(Throwable error) {
    if (this.retrying) {
      this.retrying = false;
      return Flowable.error(error);
    } else {
        if (error instanceof SecurityException) {
            this.retrying = true;
            return this.owner.keySource.fetchKey().flatMapPublisher(refreshed -> retryIfRefreshed(error, refreshed));
        }
      else {
        return Flowable.error(error);
      }
    }
  }

  private static Publisher retryIfRefreshed(Throwable error, Boolean refreshed) {
    // retryWhen resubscribes on any emitted item, so this exception is only that item, not an
    // error signal. When no refresh took place, the original error ends the stream.
    if (refreshed) {
      return Flowable.just(new SecurityException());
    }
    return Flowable.error(error);
  }

    @Override
    public final Object apply(Object errors) {
        Flowable rx = (Flowable) errors;
        return rx.flatMap((Function<? super Throwable, ? extends Publisher<?>>)(new Function<Throwable, Publisher<?>>() {
            public final Publisher apply(Throwable it) {
                return handleError(it);
            }
        }));
    }
}
