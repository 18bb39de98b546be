/*
 * Writes one value to an indexed slot over the TLS channel. createObservable rejects an index that
 * FrameValidator deems invalid with ERROR_RIGHTINDEX_OUT_OF_RANGE. Otherwise it builds a
 * three-byte frame, sends it through the security controller, maps the reply through the
 * validator's response check and delivers the result on the validator's scheduler.
 */
package com.solraria.cosma.core.tls;

import com.solraria.cosma.communication.CommunicationController;
import com.solraria.cosma.core.executor.Clearable;
import com.solraria.cosma.core.executor.TaskExecutor;
import com.solraria.cosma.core.internal.util.ByteUtils;
import com.solraria.cosma.core.internal.util.FrameValidator;
import com.solraria.cosma.core.io.RequestResult;
import com.solraria.cosma.core.usecase.DualUseCase;
import com.solraria.kaas.core.security.SecurityController;

import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.Single;

public class TlsWriteOperation extends DualUseCase {

  private final SecurityController securityController;
  private final FrameValidator frameValidator;

  public TlsWriteOperation(TaskExecutor workExecutor,
      Clearable clearableUseCase, CommunicationController communicationController, FrameValidator frameValidator, SecurityController securityController) {
    super(workExecutor, clearableUseCase);
    this.frameValidator = frameValidator;
    this.securityController=securityController;
  }



  @Override
  protected final Single createObservable(Object parameter) {
    WriteArgs args = (WriteArgs) parameter;
    // The invalid-index result is returned without any write being made.
    if (!FrameValidator.isValidIndex(args.index)) {
      return Single.just(RequestResult.ERROR_RIGHTINDEX_OUT_OF_RANGE);
    }

    // The frame is built on subscription with the layout index, the constant 2, then value.
    // WriteArgs.of((byte) 3, (byte) 1) yields {3, 2, 1}.
    return Single.create((SingleOnSubscribe<Object>) sub-> sub.onSuccess(new byte[]{args.index, (byte) (2), args.value}))
         .flatMap((Function) ((Function<byte[], SingleSource>) bytes -> {
           // Hex dump of the outgoing frame; not logged.
           ByteUtils.bytesToHexString(bytes);
           return securityController.tlsWriteData(bytes).flatMap(frameValidator.responseValidator());
         }))
         .observeOn(frameValidator.scheduler());


  }
  public static final class WriteArgs {

    private final byte value;
    private final byte index;

    private WriteArgs(byte value, byte index) {
      this.value = value;
      this.index = index;
    }

    /**
     * Takes the index first and the value second, while the private constructor takes the value
     * first. Keep that swap in mind when changing either one.
     */
    public static WriteArgs of(byte rightIndexToWrite, byte valueToSet) {
      return new WriteArgs(valueToSet, rightIndexToWrite);
    }
  }



}
