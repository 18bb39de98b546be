/*
 * Sends one command frame over the secure channel and turns the exchange into an RKEResult.
 * createObservable first checks the right index, then builds the request frame and writes it
 * through tlsWriteData. Alongside the write, joined by Single.zip, it listens on tlsDataReceived
 * for the first reply of the expected type and command. buildResult merges the write outcome with
 * that reply, and a timeout replaces the whole exchange with an error result. Threading comes from
 * DualUseCase.executeObservable.
 */
package com.solraria.cosma.core.rke;

import com.solraria.cosma.communication.CommunicationController;
import com.solraria.cosma.core.executor.Clearable;
import com.solraria.cosma.core.executor.TaskExecutor;
import com.solraria.cosma.core.internal.util.ByteUtils;
import com.solraria.cosma.core.internal.util.FrameUtils;
import com.solraria.cosma.core.io.RKEResult;
import com.solraria.cosma.core.usecase.DualUseCase;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.core.security.UnencryptedData;

import io.reactivex.functions.Predicate;
import io.reactivex.Single;

public class RkeCommandUseCase extends DualUseCase<RKEResult, RkeCommandUseCase.RequestFrame> {
  private final SecurityController securityController;
  private final FrameUtils resultMapper;

  public RkeCommandUseCase(
      TaskExecutor executor,
      Clearable clearable,
      CommunicationController communicationController,
      SecurityController securityController,
      FrameUtils resultMapper) {
    super(executor, clearable);
    this.securityController = securityController;
    this.resultMapper = resultMapper;
  }

  // Frame layout: right index, 0x01, command code, then the body bytes.
  private static byte[] buildFrame(byte rightIndex, byte commandCode, byte[] body) {
    // A null body is treated as empty. For example, rightIndex 2, code 5 and body {9,8} give
    // {2,1,5,9,8}, while a null body gives {2,1,5}.
    byte[] frame = new byte[(body != null ? body.length : 0) + 3];
    frame[0] = rightIndex;
    frame[1] = 1;
    frame[2] = commandCode;
    if (body != null) {
      System.arraycopy(body, 0, frame, 3, body.length);
    }
    return frame;
  }

  @Override
  protected final Single<RKEResult> createObservable(RequestFrame frame) {
    // An out-of-range index returns an error result at once, so no frame is written.
    if (!FrameUtils.isRightIndexInRange(frame.rightIndex)) {
      return Single.just(RKEResult.buildForError(RKEResult.State.ERROR_RIGHTINDEX_OUT_OF_RANGE));
    }
    final Single<SecurityController.OperationResult> writeSalvation;
    writeSalvation =
        securityController.tlsWriteData(
            buildFrame(frame.rightIndex, frame.commandCode, frame.body));
    final Single<ResponseFrame> receiveSalvation;

    // Replies that are not of frame type 26 for this command are skipped. The first match has its
    // first byte stripped and gets status 0. If the stream completes with no match, the default
    // frame (status 1, null payload) is used, and buildResult turns it into ERROR_UNKNOWN.
    receiveSalvation =
        securityController
            .tlsDataReceived()
            .filter((Predicate<UnencryptedData>) response -> this.isValidResponse(frame.commandCode, response))
            .map(decryptedResponse -> parseResponse(decryptedResponse))
            .first(new ResponseFrame(1, null));
    // zip waits for both the write outcome and the reply. If the pair takes longer than 5 units of
    // FrameUtils.TIMEOUT_UNIT, the fallback single emits ERROR_TIMEOUT as a normal result, not an
    // error signal.
    final Single<RKEResult> useCase =
        Single.zip(writeSalvation, receiveSalvation, this::buildResult)
            .timeout(5L, FrameUtils.TIMEOUT_UNIT, Single.just(RKEResult.buildForError(RKEResult.State.ERROR_TIMEOUT)));
    return useCase;
  }

  /**
   * Status 0 marks a real reply; the payload is the decrypted data minus its first byte.
   */
  private ResponseFrame parseResponse(UnencryptedData decryptedResponse) {
    return new ResponseFrame(
        0, ByteUtils.removeFirstByteFromFrame(decryptedResponse.getData()));
  }

  /**
   * A write failure takes priority over any reply, and its state is mapped through toErrorState.
   * Otherwise a nonzero status gives ERROR_UNKNOWN, and status 0 gives success carrying the
   * payload.
   */
  private RKEResult buildResult(
      SecurityController.OperationResult writeResult, ResponseFrame responseFrame) {

    RKEResult rKEResult;
    if (!writeResult.isSuccessful()) {
      rKEResult = RKEResult.buildForError(resultMapper.toErrorState(writeResult));
    } else if (responseFrame.status.intValue() != 0) {
      rKEResult = RKEResult.buildForError(RKEResult.State.ERROR_UNKNOWN);
    } else {
      rKEResult = RKEResult.buildForSuccess(responseFrame.payload);
    }
    return rKEResult;
  }

  /**
   * Both the frame type and the command code must match, so replies to other commands are ignored.
   */
  private boolean isValidResponse(byte commandCode, UnencryptedData decryptedResponse) {
    return FrameUtils.isFrameOfType(decryptedResponse, (byte) 26)
        && FrameUtils.isResponseForCommand(decryptedResponse, commandCode);
  }

  /**
   * Request parameters, built only through create; body may be null.
   */
  public static final class RequestFrame {
    private final byte rightIndex;
    private final byte commandCode;
    private final byte[] body;

    private RequestFrame(byte rightIndex, byte commandCode, byte[] body) {
      this.rightIndex = rightIndex;
      this.commandCode = commandCode;
      this.body = body;
    }

    public static RequestFrame create(byte rightIndex, byte commandCode, byte[] body) {
      return new RequestFrame(rightIndex, commandCode, body);
    }
  }

  /**
   * Inner non-static class, so each instance holds a reference to its use case. Status 0 means a
   * parsed reply.
   */
  public final class ResponseFrame {

    public final Integer status;
    public final byte[] payload;

    public ResponseFrame(Integer status, byte[] payload) {
      this.status = status;
      this.payload = payload;
    }
  }
}
