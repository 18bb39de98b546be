/*
 * Stops the communication service after a final write. createObservable sends SERVICE_FILTER
 * through the TLS write handler and waits at most 500 ms for it. After a further 200 ms it
 * disposes the session manager and the service controller, then returns the controller's
 * stopService result.
 */
package com.solraria.cosma.core.service;

import com.solraria.cosma.communication.CommunicationController;
import com.solraria.cosma.core.executor.Clearable;
import com.solraria.cosma.core.executor.TaskExecutor;
import com.solraria.cosma.core.internal.authentication.TlsAuthenticator;
import com.solraria.cosma.core.io.RequestResult;
import com.solraria.cosma.core.session.SessionAuthenticator;
import com.solraria.cosma.core.tlsdata.TlsWriteHandler;
import com.solraria.cosma.core.usecase.ParameterizedUseCase;

import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.Single;

import java.util.concurrent.TimeUnit;

/**
 * Stops the Communication Service.
 */
public class StopServiceOperation extends ParameterizedUseCase {

  private static final byte[] SERVICE_FILTER = {(byte) 0xFF, (byte) 0xF1,
      1};
  private final CommunicationController communicationController;
  private final TlsWriteHandler transport;
  private final TlsAuthenticator sessionManager;
  private final SessionAuthenticator serviceController;

  public StopServiceOperation(TaskExecutor workExecutor, Clearable clearableUseCase,
      CommunicationController communicationController, SessionAuthenticator serviceController,
      TlsWriteHandler transport, TlsAuthenticator sessionManager) {
    super(workExecutor, clearableUseCase);
    this.communicationController = communicationController;
    this.serviceController = serviceController;
    this.transport = transport;
    this.sessionManager = sessionManager;
  }





  @Override
  protected final Single createObservable(Object parameter) {

    // A timeout or any write error becomes ERROR_UNKNOWN, so stop runs whatever the write
    // returned. The parameter is not read.
    return transport.executeObservable(
            TlsWriteHandler.WriteRequest.of(SERVICE_FILTER))
            .timeout(500L, TimeUnit.MILLISECONDS)
        .onErrorReturnItem(RequestResult.ERROR_UNKNOWN).delay(200L, TimeUnit.MILLISECONDS).flatMap((Function) ((Function<RequestResult, SingleSource>) this::stop));

  }

  /**
   * Both disposals happen before stopService is requested. The received state is not used.
   */
  private SingleSource stop(RequestResult state) {
    sessionManager.dispose();
    serviceController.dispose();
      return communicationController.stopService();
  }

  /**
   * Parameter object with no fields, obtainable only through create.
   */
  public static final class NoArgs {

    private NoArgs() {
    }

    public static NoArgs create() {
      return new StopServiceOperation.NoArgs();
    }
  }


}
