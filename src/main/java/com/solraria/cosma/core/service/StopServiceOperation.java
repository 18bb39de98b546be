package com.solraria.cosma.core.service;

import com.solraria.cosma.communication.CommunicationController;
import com.solraria.cosma.core.executor.Clearable;
import com.solraria.cosma.core.executor.TaskExecutor;
import com.solraria.cosma.core.internal.authentication.TlsAuthenticator;
import com.solraria.cosma.core.io.RequestResult;
import com.solraria.cosma.core.session.SessionAuthenticator;
import com.solraria.cosma.core.tlsdata.TlsWriteHandler;
import com.solraria.cosma.core.usecase.ParameterizedUseCase;

import g.a.b0;
import g.a.h0.g_2;
import g.a.x;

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





  /**
   * The service is stopped after the SERVICE_FILTER write step. The two durations are passed to
   * that chain unchanged.
   */
  @Override
  protected final x execute(Object parameter) {

    return transport.write(
            TlsWriteHandler.WriteRequest.of(SERVICE_FILTER))
            .b(500L, TimeUnit.MILLISECONDS)
        .a(RequestResult.ERROR_UNKNOWN).a(200L, TimeUnit.MILLISECONDS).a((g_2) ((g_2<RequestResult, b0>) this::stop));

  }

  /**
   * The write result is ignored here. Both authenticators are disposed before the service is
   * stopped, so neither outlives it.
   */
  private b0 stop(RequestResult state) {
    sessionManager.dispose();
    serviceController.dispose();
      return communicationController.stopService();
  }

  public static final class NoArgs {

    private NoArgs() {
    }

    public static NoArgs create() {
      return new StopServiceOperation.NoArgs();
    }
  }


}
