/*
 * Streams incoming decrypted TLS data as ReceivedData, keeping only frames that pass a ReadFilter.
 * Each item from the security controller's tlsDataReceived stream goes through a hex conversion
 * and is checked for frame type 27. If the filter carries a byte, the frame index must also match.
 * The first byte is then removed before the data is wrapped.
 */
package com.solraria.cosma.core.tls;

import com.solraria.cosma.communication.CommunicationController;
import com.solraria.cosma.core.executor.Clearable;
import com.solraria.cosma.core.executor.TaskExecutor;
import com.solraria.cosma.core.external.ReceivedData;
import com.solraria.cosma.core.internal.util.ByteUtils;
import com.solraria.cosma.core.internal.util.FrameValidator;
import com.solraria.cosma.core.usecase.DualUseCase;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.core.security.UnencryptedData;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.Flowable;

public class TlsReadOperation extends DualUseCase {

  private final SecurityController securityController;

  public TlsReadOperation(TaskExecutor workExecutor,
      Clearable clearableUseCase, CommunicationController communicationController, FrameValidator frameValidator, SecurityController securityController) {
    super(workExecutor, clearableUseCase);
this.securityController = securityController;

  }

  @Override
  protected final Flowable createSingle(Object parameter) {
    // The filter is captured once per call, so each returned stream keeps the filter it was
    // created with.
    ReadFilter filter = (ReadFilter) parameter;
    return securityController.tlsDataReceived().doOnNext((Consumer<UnencryptedData>) TlsReadOperation::logData).filter((Predicate<UnencryptedData>) data -> matches(filter, data))
            .map(TlsReadOperation::toReceivedData);
  }

  private static void logData(UnencryptedData data) {
    // Hex dump of the incoming frame; not logged.
    ByteUtils.bytesToHexString(data.getData());
  }

  private static ReceivedData toReceivedData(UnencryptedData bytes) {
    return ReceivedData.buildForPayload(ByteUtils.removeFirstByteFromFrame(bytes.getData()));
  }

  /**
   * Frames whose type is not 27 are rejected first. A null filterByte, which comes from
   * ReadFilter.any, skips the index check, so every type-27 frame passes.
   */
  private boolean matches(ReadFilter filter, UnencryptedData dataHas) {
    Byte filterByte = filter.filterByte;
    if (!FrameValidator
        .hasFrameType(dataHas,
            (byte) 27)) {
      return false;
    }
    if (filterByte != null && !FrameValidator.hasFrameIndex(dataHas, filterByte)) {
      return false;
    }
    return true;
  }

  /**
   * ReadFilter.of((byte) 4) passes only type-27 frames with index 4, while any() passes every
   * type-27 frame.
   */
  public static final class ReadFilter {

    private final Byte filterByte;

    private ReadFilter(Byte filterByte) {
      this.filterByte = filterByte;
    }

    public static ReadFilter any() {
      return new ReadFilter(null);
    }

    public static ReadFilter of(byte filterByte) {
      return new ReadFilter(filterByte);
    }
  }

}
