/*
 * Use case that takes the first emission of the virtual-key use case and then asks the
 * communication controller to become connectable, returning that result as a Single; the emitted
 * key list is received by connect but not passed on.
 */
package com.solraria.cosma.core.connectable;

import com.solraria.cosma.communication.CommunicationController;
import com.solraria.cosma.core.executor.Clearable;
import com.solraria.cosma.core.executor.TaskExecutor;
import com.solraria.cosma.core.internal.virtualkey.VirtualKeyUseCase;
import com.solraria.cosma.core.usecase.ParameterizedUseCase;

import io.reactivex.SingleSource;
import io.reactivex.Single;

import java.util.List;

public class ConnectableHandler extends ParameterizedUseCase {
  private final CommunicationController communicationController;

  private final VirtualKeyUseCase virtualKey;

  protected ConnectableHandler(
      TaskExecutor taskExecutor,
      Clearable clearable,
      VirtualKeyUseCase virtualKeyUseCase,
      CommunicationController communicationController) {
    super(taskExecutor, clearable);

    this.virtualKey = virtualKeyUseCase;
    this.communicationController = communicationController;
  }

  private SingleSource connect(List virtualKeys) {
    return communicationController.setConnectable();
  }

  @Override
  protected final Single createObservable(Object parameter) {
    // firstOrError turns the key stream into a Single that fails if the stream completes empty, so
    // setConnectable is reached only after a key list arrives.
    return virtualKey.executeSingle().firstOrError().flatMap(this::connect);
  }
}
