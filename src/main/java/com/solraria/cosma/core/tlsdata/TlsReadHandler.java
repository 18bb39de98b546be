/*
 * Streams TLS-decrypted data from the security controller as ReceivedData payloads: createSingle
 * returns a Flowable that maps each UnencryptedData item to ReceivedData built from its bytes. The
 * communication controller given to the constructor is not kept. ReadRequest has no fields, and
 * its instances come only from create.
 */
package com.solraria.cosma.core.tlsdata;

import com.solraria.cosma.communication.CommunicationController;
import com.solraria.cosma.core.executor.Clearable;
import com.solraria.cosma.core.executor.TaskExecutor;
import com.solraria.cosma.core.external.ReceivedData;
import com.solraria.cosma.core.internal.util.ByteUtils;
import com.solraria.cosma.core.usecase.DualUseCase;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.core.security.UnencryptedData;

import io.reactivex.Flowable;

public class TlsReadHandler extends DualUseCase {
  private final SecurityController securityController;

  public TlsReadHandler(TaskExecutor taskExecutor,
      Clearable clearable,
      CommunicationController communicationController,
      SecurityController securityController) {
    super(taskExecutor, clearable);
    this.securityController = securityController;
  }

  @Override
  protected final Flowable createSingle(Object parameter) {
    return securityController.tlsDataReceived().map(data -> toReceivedData(data));
  }

  /**
   * Each item's raw byte array goes straight into buildForPayload.
   */
  private static ReceivedData toReceivedData(UnencryptedData data) {
    ByteUtils.bytesToHexString(data.getData());
    return ReceivedData.buildForPayload(data.getData());
  }

  public static final class ReadRequest {
    private ReadRequest() {
    }

    public static TlsReadHandler.ReadRequest create() {
      return new ReadRequest();
    }
  }
}
