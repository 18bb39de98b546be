/*
 * Use case that exposes the communication controller's connection state changes as its stream and
 * takes no meaningful parameter.
 */
package com.solraria.cosma.core.service;

import com.solraria.cosma.communication.CommunicationController;
import com.solraria.cosma.communication.connection.ConnectionEvent;
import com.solraria.cosma.core.executor.Clearable;
import com.solraria.cosma.core.executor.TaskExecutor;
import com.solraria.cosma.core.usecase.ParameterizedUseCase;

import io.reactivex.Flowable;

/**
 * Streams connection state changes from the communication service.
 */
public class ConnectionStateOperation extends ParameterizedUseCase<ConnectionEvent, Void> {

  private final CommunicationController communicationController;

  /**
   * @param communicationController used to observe connection state changes.
   */
  public ConnectionStateOperation(TaskExecutor workExecutor,
                                  Clearable clearableUseCase,
                                  CommunicationController communicationController) {
    super(workExecutor, clearableUseCase);
    this.communicationController = communicationController;
  }

  /**
   * Returns the controller's stream unchanged, with no filtering or mapping. The executor and
   * Clearable given to the constructor are only passed on to the base class, and this class does
   * not use them itself.
   */
  @Override
  protected final Flowable createSingle() {
      return this.communicationController.connectionStateChanged();
  }
}
