package com.solraria.cosma.core.internal.virtualkey;

import com.solraria.kaas.core.security.exception.SecurityException;

import g.a.h0.g_2;
import g.a.h_2;

import l.c.b_2;

// Retries once after refreshing the middleware key when a signature check fails
final class VerificationRetry implements g_2 {
  private VirtualKeyVerifier owner;
  /**
   * Set after the first SecurityException so a second failure is passed on instead of causing
   * another refresh.
   */
  private boolean retrying;

  VerificationRetry(VirtualKeyVerifier owner) {
    this.owner = owner;
    this.retrying = false;
  }

  private b_2 handleError(Throwable error) {
    // Reset on the second failure so a later signature error gets one refresh again.
    if (this.retrying) {
      this.retrying = false;
      return h_2.a(error);
    } else {
        // Only signature errors lead to a key refresh; any other error is passed on at once.
        if (error instanceof SecurityException) {
            this.retrying = true;
            return this.owner.keySource.fetchKey().b(refreshed -> retryIfRefreshed(error, refreshed));
        }
      else {
        return h_2.a(error);
      }
    }
  }

  private static b_2 retryIfRefreshed(Throwable error, Boolean refreshed) {
    if (refreshed) {
      return h_2.d(new SecurityException());
    }
    return h_2.a(error);
  }

    @Override
    public final Object apply(Object errors) {
        h_2 rx = (h_2) errors;
        return rx.c((g_2<? super Throwable, ? extends b_2<?>>)(new g_2<Throwable, b_2<?>>() {
            public final b_2 apply(Throwable it) {
                return handleError(it);
            }
        }));
    }
}
