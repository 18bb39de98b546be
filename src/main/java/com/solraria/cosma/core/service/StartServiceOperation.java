/*
 * Starts the communication service for a set of virtual keys. createObservable looks up the
 * private data of every key in StartArgs and builds a VehicleDescriptor from one of them. It wraps
 * all of them, together with the repositories and synchronizers held here, in an
 * EcuTlsAuthenticator, then hands the resulting CommunicationConfig to the controller's
 * startService. With no keys the service is not started, and a NoVirtualKey error result is
 * returned instead.
 */
package com.solraria.cosma.core.service;

import com.solraria.cosma.communication.CommunicationController;
import com.solraria.cosma.communication.config.CommunicationConfig;
import com.solraria.cosma.communication.notification.NotificationController;
import com.solraria.cosma.communication.vehicle.VehicleDescriptor;
import com.solraria.cosma.core.executor.Clearable;
import com.solraria.cosma.core.executor.TaskExecutor;
import com.solraria.cosma.core.external.DesfirePayloadBuilder;
import com.solraria.cosma.core.external.NoVirtualKeyStartResult;
import com.solraria.cosma.core.external.VirtualKey;
import com.solraria.cosma.core.internal.authentication.EcuTlsAuthenticator;
import com.solraria.cosma.core.internal.authentication.TlsSlotParcelable;
import com.solraria.cosma.core.internal.authentication.VirtualKeySynchronizer;
import com.solraria.cosma.core.internal.util.ByteUtils;
import com.solraria.cosma.core.rtcsync.RtcSynchronizer;
import com.solraria.cosma.core.usecase.ParameterizedUseCase;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.RtcSyncRepository;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.logging.Plop;

import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Starts the Communication Service.
 */
public class StartServiceOperation extends
    ParameterizedUseCase {

  private final CommunicationController       communicationController;
  private final VirtualKeyRepository virtualKeyRepository;
  private final RtcSyncRepository rtcSyncRepository;
  /**
   * Passed through unchanged to every EcuTlsAuthenticator built in createObservable, as are
   * authenticator and authHandler below.
   */
  private final RtcSynchronizer   requestTracker;
  private final VirtualKeySynchronizer     authenticator;
  private final TlsSlotParcelable authHandler;

  /**
   * @param communicationController used to start services.
   */
  public StartServiceOperation(
      TaskExecutor workExecutor,
      Clearable clearableUseCase, VirtualKeyRepository virtualKeyRepository,
      CommunicationController communicationController,
      RtcSyncRepository rtcSyncRepository, RtcSynchronizer requestTracker,
          VirtualKeySynchronizer authenticator, TlsSlotParcelable authHandler) {
    super(workExecutor, clearableUseCase);
    this.virtualKeyRepository = virtualKeyRepository;
    this.communicationController = communicationController;
    this.rtcSyncRepository = rtcSyncRepository;
    this.requestTracker = requestTracker;
    this.authenticator = authenticator;
    this.authHandler = authHandler;
  }

  @Override
  protected final Single createObservable(Object args) {
    StartArgs parameter = (StartArgs) args;
    // flatMapSingle may interleave the lookups and collects the results in completion order.
    // Element 0 of the list is therefore whichever lookup finished first, not necessarily the
    // first entry of parameter.keys. A failing lookup fails the whole returned Single.
    return Flowable.fromIterable(parameter.keys).flatMapSingle(virtualKey -> virtualKeyRepository
        .getVirtualKey(virtualKey.getId(), virtualKey.isFlagClientDevicePublicKeyOnline()))
        .toList()
        .flatMap((Function) ((Function<List, SingleSource>) virtualKeyPrivates -> {

          final VehicleDescriptor descriptor;
          // An empty parameter.keys gives an empty list here. The method then returns a result
          // container holding ERROR_NO_VIRTUALKEY without contacting the communication controller.
          if (!virtualKeyPrivates.isEmpty()) {
            VirtualKeyPrivate key = (VirtualKeyPrivate) virtualKeyPrivates.get(0);
            byte[] deviceFilter = parseDeviceFilterKey(key);
            // UUID.fromString throws on a malformed or null service UUID, and the exception fails
            // the returned Single. deviceFilter may be null, as parseDeviceFilterKey describes.
            descriptor = new VehicleDescriptor(UUID.fromString(key.getServiceUUID()), deviceFilter);
          } else {
            return Single.just(new CommunicationController.StartResultContainer(Collections.singletonList(
                NoVirtualKeyStartResult.ERROR_NO_VIRTUALKEY)));
          }

          // Receives the whole list of keys, not just the one used for the descriptor.
          final EcuTlsAuthenticator authController = new EcuTlsAuthenticator(
              virtualKeyPrivates,
              virtualKeyRepository, rtcSyncRepository, requestTracker,
              authenticator,
              parameter.payloadBuilder, authHandler);
          CommunicationConfig config = new CommunicationConfig.Builder()
              .setAuthenticationController(authController)
              .setVehicleDescriptor(descriptor)
              .setNotificationController(parameter.notificationController)
              .build();
          return communicationController.startService(config);
        }));
  }

  /**
   * Converts the key's device filter string to bytes only when it has exactly 32 characters. A
   * null key or a null filter string returns null. Any other length, such as 30, is logged as an
   * error and also returns null, and that null goes into the VehicleDescriptor as is.
   */
  private static byte[] parseDeviceFilterKey(VirtualKeyPrivate key) {
    if (key != null && key.getDeviceFilterKey() != null) {
      byte[] deviceFilter = null;
      String deviceFilterRawString = key.getDeviceFilterKey();

      if (deviceFilterRawString.length() != 32) {
        Plop.e("DeviceFilterKey has to be exactly %d hex digits.", 32);
      } else {
        deviceFilter = ByteUtils.hexStringToByteArray(deviceFilterRawString);
      }

      return deviceFilter;
    } else {
      return null;
    }
  }

  /**
   * Parameter object for createObservable. The constructor is private, so of is the only way to
   * create it.
   */
  public static final class StartArgs {

    private final List<VirtualKey> keys;
    private final NotificationController notificationController;
    private final DesfirePayloadBuilder payloadBuilder;

    private StartArgs(List<VirtualKey> keys,
        NotificationController notificationController,
        DesfirePayloadBuilder payloadBuilder) {
      this.keys = keys;
      this.notificationController = notificationController;
      this.payloadBuilder = payloadBuilder;
    }

    public static StartArgs of(List<VirtualKey> keys,
        NotificationController notificationController,
        DesfirePayloadBuilder payloadBuilder) {
      return new StartArgs(keys, notificationController, payloadBuilder);
    }
  }
}
