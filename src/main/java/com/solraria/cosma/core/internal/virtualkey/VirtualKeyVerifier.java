/*
 * Checks the middleware signature of every virtual key in each bundle that passes through the
 * transformer from asFunction. For each key it reads the stored middleware key, rebuilds the
 * signed bytes from the key's fields and asks the SecurityController to verify them. A false
 * result throws SecurityException, which VerificationRetry answers with one key fetch and another
 * attempt. A bundle is emitted unchanged only when all its keys pass; any failure ends the stream
 * with that error.
 */
package com.solraria.cosma.core.internal.virtualkey;

import android.util.Base64;

import com.solraria.cosma.core.PacketHeader;
import com.solraria.cosma.core.middlewarekey.MiddlewareKeyFetcher;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.core.security.exception.SecurityException;

import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.reactivestreams.Publisher;

public final class VirtualKeyVerifier {
  private final SecurityController controller;
  /**
   * Package-visible so VerificationRetry can call fetchKey; it also supplies the stored key for
   * each check.
   */
  final MiddlewareKeyFetcher keySource;

  VirtualKeyVerifier(SecurityController controller, MiddlewareKeyFetcher keySource) {
    this.controller = controller;
    this.keySource = keySource;
  }

  private static VirtualKeyBundle keepBundle(VirtualKeyBundle vkb, List<VirtualKeyPrivate> ignored) {
    return vkb;
  }

  /**
   * Turns a false verification result into SecurityException, the only error type
   * VerificationRetry retries on.
   */
  private static VirtualKeyPrivate checkSignature(VirtualKeyPrivate vk, Boolean validation) {
    if (!validation) {
      throw new SecurityException("Invalid virtual key signature");
    } else {
      return vk;
    }
  }

  private SingleSource verifyAllKeys(VirtualKeyBundle vkb) {
    // flatMapSingle may finish keys in any order, but the collected list only marks completion;
    // the original bundle is what gets emitted.
    return Flowable.fromIterable(vkb.getVirtualKeys()).flatMapSingle(vk -> verifyKey(vk)).toList().map(verifiedKeys -> {
      keepBundle(vkb, verifiedKeys);
      return vkb;
    });
  }

  private SingleSource verifySignature(VirtualKeyPrivate vk, String middlewareKey) {
    byte[] signedData = buildSignedData(vk);
    // The middleware key and the signature are both Base64 text, decoded with flag 0, Android's
    // default mode.
    byte[] rawKey = Base64.decode(middlewareKey, 0);
    byte[] rawSignature = Base64.decode(vk.getSignatureMiddleware(), 0);
    return this.controller.verifyData(rawKey, signedData, rawSignature);
  }

  private Single<VirtualKeyPrivate> verifyKey(VirtualKeyPrivate vkp) {
    // Each key gets its own VerificationRetry and therefore its own retry allowance. A resubscribe
    // reruns getStoredKey before verifying again.
    return this.keySource.getStoredKey()
        .flatMap((Function<String, SingleSource<Boolean>>) middlewareKey -> verifySignature(vkp, middlewareKey))
        .map(validation -> {
          checkSignature(vkp, validation);
          return vkp;
        })
        .retryWhen(new VerificationRetry(this));
  }

  private Publisher verifyBundle(Flowable cached) {
    return cached.flatMapSingle((Function<VirtualKeyBundle, SingleSource>) vkb -> verifyAllKeys(vkb));
  }

  // Concatenates the fields covered by the middleware signature
  private static byte[] buildSignedData(VirtualKeyPrivate vk) {
    // Field order and widths: id, serial (4 bytes), start and end as epoch seconds (4 bytes each),
    // shared device id, filter key, service UUID, decoded shared device public key, ECU message
    // version (1 byte), online flag (1 byte), allowed actions, action count (4 bytes). Changing
    // any order or width changes the bytes checked, and then valid signatures no longer match.
    // Strings use getBytes() with the platform default charset.
    int offset = 0;
    List<byte[]> parts = new ArrayList<>();
    parts.add(vk.getId().getBytes());
    parts.add(PacketHeader.toBytes((int) vk.getSerialNumber(), 4));
    parts.add(PacketHeader.toBytes((int) (vk.getIntervalStartDate().getMillis() / 1000L), 4));
    parts.add(PacketHeader.toBytes((int) (vk.getIntervalEndDate().getMillis() / 1000L), 4));
    parts.add(vk.getSharedDeviceId().getBytes());
    parts.add(vk.getDeviceFilterKey().getBytes());
    parts.add(vk.getServiceUUID().getBytes());
    parts.add(Base64.decode(vk.getSharedDevicePublicKey(), 0));
    parts.add(PacketHeader.toBytes((int) vk.getEcuMessageVersion(), 1));
    if (vk.isFlagClientDevicePublicKeyOnline()) {
      parts.add(new byte[]{(byte)1});
    } else {
      parts.add(new byte[]{(byte)0});
    }

    parts.add(vk.getClientDeviceActionsAllowed().getBytes());
    parts.add(PacketHeader.toBytes(vk.getClientDeviceNumberOfActionsAllowed(), 4));
    // Works in two passes: sum the lengths, then copy each part at a running offset. Null parts
    // are skipped in both passes so the offsets stay aligned. Example: a 2-byte id puts the 4-byte
    // serial at offsets 2 to 5.
    int length = 0;
    Iterator<byte[]> iterator = parts.iterator();

    byte[] data;
    while(iterator.hasNext()) {
      data = iterator.next();
      if (data != null) {
        length += data.length;
      }
    }

    byte[] signedData = new byte[length];
    iterator = parts.iterator();

    while(iterator.hasNext()) {
      data = iterator.next();
      if (data != null) {
        System.arraycopy(data, 0, signedData, offset, data.length);
        offset += data.length;
      }
    }

    return signedData;
  }

  /**
   * Applied through compose in VirtualKeyUseCase; each bundle is verified as it arrives.
   */
  final FlowableTransformer<VirtualKeyBundle, VirtualKeyBundle> asFunction() {
    return cached -> verifyBundle(cached);
  }
}
