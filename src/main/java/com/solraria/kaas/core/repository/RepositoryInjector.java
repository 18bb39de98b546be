/*
 * Provides one static setter per RepositoryFactory field, each of which writes the given object
 * straight into the field. It sits in the same package so that it can reach those package-private
 * fields. The instance method injectMembers always throws, so only the static helpers can fill a
 * factory.
 */
package com.solraria.kaas.core.repository;

import com.solraria.kaas.core.repository.data.ClientDeviceDataRepository;
import com.solraria.kaas.core.repository.net.RestApi;

import dagger.MembersInjector;

public final class RepositoryInjector implements MembersInjector<RepositoryFactory> {

  @Override
  public void injectMembers(RepositoryFactory instance) {
    // Holds no providers: DaggerRepositoryComponent injects through the static helpers below.
    throw new UnsupportedOperationException();
  }

  /**
   * Each helper overwrites its field unconditionally. Passing null makes the matching
   * RepositoryFactory getter throw IllegalStateException again.
   */
  public static void injectEcuCommandRepository(RepositoryFactory instance,
      EcuCommandRepository ecuCommandRepository) {
    instance.ecuCommandRepository = ecuCommandRepository;
  }

  public static void injectEcuMessageRepository(RepositoryFactory instance,
      EcuMessageRepository ecuMessageRepository) {
    instance.ecuMessageRepository = ecuMessageRepository;
  }

  public static void injectRtcSyncRepository(RepositoryFactory instance,
      RtcSyncRepository rtcSyncRepository) {
    instance.rtcSyncRepository = rtcSyncRepository;
  }

  public static void injectVirtualKeyRepository(RepositoryFactory instance,
      VirtualKeyRepository virtualKeyRepository) {
    instance.virtualKeyRepository = virtualKeyRepository;
  }

  public static void injectClientDeviceRepository(RepositoryFactory instance,
      ClientDeviceDataRepository clientDeviceRepository) {
    instance.clientDeviceRepository = clientDeviceRepository;
  }

  public static void injectRestApi(RepositoryFactory instance, RestApi restApi) {
    instance.restApi = restApi;
  }
}
