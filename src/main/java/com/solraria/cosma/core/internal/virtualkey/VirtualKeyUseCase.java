/*
 * Refreshes virtual keys in one pass. It reads the local keys once and collects their shared
 * device ids, then fetches remote keys and swaps them into the bundle. Next it verifies every
 * key's signature, requests ECU messages for all known device ids, and finally reads the local
 * keys again and maps them to VirtualKey. Failures of the local or remote fetch go to
 * resultCallback, and unauthorized ones become UnauthorizedException in the stream. Failures from
 * verification or later steps reach only the subscriber. The bundle's shared id list is one object
 * passed along and mutated across these steps.
 */
package com.solraria.cosma.core.internal.virtualkey;

import com.solraria.cosma.core.PacketHeader;
import com.solraria.cosma.core.error.ErrorHandler;
import com.solraria.cosma.core.executor.Clearable;
import com.solraria.cosma.core.executor.TaskExecutor;
import com.solraria.cosma.core.usecase.ParameterizedUseCase;
import com.solraria.cosma.core.exception.UnauthorizedException;
import com.solraria.cosma.core.exception.VirtualKeyFetchFailedException;
import com.solraria.cosma.core.external.VirtualKey;
import com.solraria.cosma.core.internal.authentication.desfire.VirtualKeyCache;
import com.solraria.cosma.core.internal.mapper.VirtualKeyMapper;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.exception.ApiException;
import com.solraria.kaas.core.repository.exception.ApiUnauthorizedException;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;

import java.util.Iterator;
import java.util.List;

import org.reactivestreams.Publisher;

public class VirtualKeyUseCase extends ParameterizedUseCase<List<VirtualKey>, Object> {
  private final VirtualKeyMapper mapper;
  private final VirtualKeyRepository virtualKeyRepository;
  private final EcuMessageRepository ecuMessageRepository;
  private final ErrorHandler resultCallback;
  private final VirtualKeyVerifier verifier;
  private final VirtualKeyCache session;

  public VirtualKeyUseCase(TaskExecutor executor, Clearable clearer,
      VirtualKeyMapper mapper, VirtualKeyRepository source, EcuMessageRepository ecuMessageRepository,
      ErrorHandler resultCallback, VirtualKeyVerifier verifier,
      VirtualKeyCache session) {
      super(executor, clearer);
    this.mapper = mapper;
    this.virtualKeyRepository = source;
    this.ecuMessageRepository = ecuMessageRepository;
    this.resultCallback = resultCallback;
    this.verifier = verifier;
    this.session = session;
  }

  /**
   * Returns the bundle as given; the list argument has no effect on the result.
   */
  private static VirtualKeyBundle keepBundle(VirtualKeyBundle bundle, List it) {
    return bundle;
  }

  /**
   * Stores the local key list as given and collects its device ids. Ids flagged by
   * PacketHeader.isNullOrEmptyString are skipped, and addSharedDeviceId drops repeats. Example:
   * keys with ids A, A, B give [A, B].
   */
  private static VirtualKeyBundle buildBundle(List<VirtualKeyPrivate> localKeys) {
    VirtualKeyBundle.Builder builder = new VirtualKeyBundle.Builder();
    builder.setVirtualKeys(localKeys);
    Iterator<VirtualKeyPrivate> iterator = localKeys.iterator();

    while(true) {
      VirtualKeyPrivate vk;
      String deviceId;
      do {
        if (!iterator.hasNext()) {
          return builder.build();
        }

        vk = iterator.next();
        deviceId = vk.getSharedDeviceId();
      } while(PacketHeader.isNullOrEmptyString(deviceId));

      builder.addSharedDeviceId(deviceId);
    }
  }

  /**
   * Remote keys replace the local ones in the bundle, once per emission of the repository stream.
   */
  private Publisher fetchRemoteKeys(VirtualKeyBundle it) {
        Publisher unstable = virtualKeyRepository.getVirtualKeys()
                .map(remoteKeys -> mergeVirtualKeys(it, remoteKeys));
        return unstable;
  }

  /**
   * Unauthorized errors are reported as they are; every other failure is reported as a new
   * VirtualKeyFetchFailedException, so the callback does not see the original cause.
   */
  private void reportError(Throwable error) {
    if (isUnauthorized(error)) {
      this.resultCallback.onError(error);
    } else {
      this.resultCallback.onError((Throwable)(new VirtualKeyFetchFailedException()));
    }

  }

  private VirtualKeyBundle mergeVirtualKeys(VirtualKeyBundle it, List<VirtualKeyPrivate> remoteKeys) {
    // The session cache is cleared each time remote keys arrive, before the bundle is rebuilt.
    this.session.clear();
    // toBuilder carries over the same shared id list object, so the ids collected from local keys
    // stay in place.
    VirtualKeyBundle.Builder builder = it.toBuilder();
    builder.setVirtualKeys(remoteKeys);
    return builder.build();
  }

  /**
   * Extends the bundle's own id list in place with remote device ids not yet present, then
   * requests ECU messages for the whole list. Example: ids [A] and remote keys with ids A, C, C
   * give [A, C], a single request for both, and an emptied list on success. When the list is empty
   * the bundle passes through with no request.
   */
  private Publisher<VirtualKeyBundle> fetchEcuMessages(VirtualKeyBundle it) {
    List<String> sharedDeviceIds = it.getSharedDeviceIds();
    Iterator<VirtualKeyPrivate> iterator = it.getVirtualKeys().iterator();

    while(true) {
      VirtualKeyPrivate vkp;
      String vkpDeviceId;
      do {
        if (!iterator.hasNext()) {
          if (PacketHeader.isNullOrEmptyList(sharedDeviceIds)) {
            return Flowable.just(it);
          } else {
            return ecuMessageRepository.getEcuMessages(sharedDeviceIds).doOnSuccess(ecuMessages -> {
                // Clearing empties the list held by the bundle itself, so later readers of
                // getSharedDeviceIds see an empty list.
                sharedDeviceIds.clear();
            }).map(ecuMessages -> {
                keepBundle(it, ecuMessages);
                return it;
            }).toFlowable();
          }
        }

        vkp = iterator.next();
        vkpDeviceId = vkp.getSharedDeviceId();
      } while(sharedDeviceIds.contains(vkpDeviceId));

      if (!PacketHeader.isNullOrEmptyString(vkp.getSharedDeviceId())) {
        sharedDeviceIds.add(vkp.getSharedDeviceId());
      }
    }
  }

  /**
   * An ApiException whose code is 9 is handled the same as ApiUnauthorizedException.
   */
  private static boolean isUnauthorized(Throwable error) {
    return error instanceof ApiUnauthorizedException || error instanceof ApiException && ((ApiException)error).getCode() == 9;
  }

  /**
   * Ignores the bundle and reads the local keys from the repository again, so the result reflects
   * repository state after the remote and ECU steps, not the bundle's key list.
   */
  private Publisher fetchLocalKeys(VirtualKeyBundle it) {
    return this.virtualKeyRepository.getLocalVirtualKeys();
  }

  private Publisher<VirtualKeyBundle> mapError(Throwable it) {
    if (isUnauthorized(it)) {
      return Flowable.error((Throwable)(new UnauthorizedException()));
    } else {
      return Flowable.error(it);
    }
  }

  // Local keys, then verified remote keys and their ECU messages, then the refreshed local keys
  @Override
  protected final Flowable<List<VirtualKey>> createSingle() {
    // The first take(1) stops after the first local emission, and the second stops after the first
    // bundle from the ECU step, so one subscription yields one refresh. observeOn moves the ECU
    // request and everything after it onto the executor. Because the error steps come before
    // compose, they see only local and remote fetch failures.
    Flowable keys = this.virtualKeyRepository.getLocalVirtualKeys()
        .map(localKeys -> buildBundle(localKeys))
        .take(1L)
        .flatMap((Function<VirtualKeyBundle, Publisher<VirtualKeyBundle>>) bundle -> fetchRemoteKeys(bundle))
        .doOnError((Consumer<Throwable>) error -> reportError(error))
        .onErrorResumeNext((Throwable error) -> mapError(error))
        .compose(this.verifier.asFunction())
        .observeOn(io.reactivex.schedulers.Schedulers.from(this.executor))
        .flatMap(bundle -> fetchEcuMessages(bundle))
        .take(1L)
        .flatMap(bundle -> fetchLocalKeys(bundle));
    // The mapper converts each emitted key list into the List<VirtualKey> that createSingle
    // returns.
    return keys.map((Function<List, List>) virtualKeys -> this.mapper.transform(virtualKeys));
  }
}
