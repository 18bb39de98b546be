/*
 * Sends bytes through the TLS session and checks the outcome: createObservable unwraps the
 * WriteRequest parameter, passes its bytes to tlsWriteData and flat-maps the result through the
 * FrameValidator's response validator. The communication controller argument is not stored.
 */
package com.solraria.cosma.core.tlsdata;

import com.solraria.cosma.communication.CommunicationController;
import com.solraria.cosma.core.executor.Clearable;
import com.solraria.cosma.core.executor.TaskExecutor;
import com.solraria.cosma.core.internal.util.FrameValidator;
import com.solraria.cosma.core.usecase.DualUseCase;
import com.solraria.kaas.core.security.SecurityController;

import io.reactivex.Single;

public class TlsWriteHandler extends DualUseCase {
  private final SecurityController securityController;
  private final FrameValidator utils;

  public TlsWriteHandler(TaskExecutor taskExecutor,
      Clearable clearable,
      CommunicationController communicationController,
      SecurityController securityController,
      FrameValidator utils) {
    super(taskExecutor, clearable);
    this.securityController = securityController;
    this.utils = utils;
  }

  @Override
  protected final Single createObservable(Object param) {
    // The parameter must be a WriteRequest, as built by of; any other type fails with
    // ClassCastException when the Single is created.
    byte[] data = ((WriteRequest) param).data;
    return securityController.tlsWriteData(data)
        .flatMap(utils.responseValidator());
  }

  public static final class WriteRequest {
    private final byte[] data;

    private WriteRequest(byte[] data) {
      this.data = data;
    }

    public static TlsWriteHandler.WriteRequest of(byte[] data) {
      return new WriteRequest(data);
    }
  }
}
