/*
 * Dagger factory that builds a KaasRestClient from eight injected providers: two mappers, a
 * converter, a timeout, a retry count, a list of throwables, a log level and a certificate pinner.
 * create only stores the providers, and nothing is resolved until get. Each get call pulls one
 * value from every provider and builds a new client. Because the providers are queried on every
 * call, a provider that returns fresh objects gives each client its own dependencies.
 */
package com.solraria.kaas.core.repository.net;

import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.HttpLogLevel;
import com.solraria.kaas.core.repository.net.mapper.EcuMessageMapper;
import com.solraria.kaas.core.repository.net.mapper.RtcSyncConverter;
import com.solraria.kaas.core.repository.net.mapper.VirtualKeyMapper;

import dagger.internal.Factory;

import java.util.List;

import javax.inject.Provider;

public final class NetworkClientFactory implements Factory {

  private final Provider<VirtualKeyMapper> interceptorProvider;

  private final Provider<EcuMessageMapper> connectionPoolProvider;

  private final Provider<RtcSyncConverter> converterProvider;

  private final Provider<Long> timeoutProvider;

  private final Provider<Integer> retryCountProvider;

  /**
   * Resolved only inside get and passed straight to the client along with the other values.
   */
  private final Provider<List<Throwable>> exceptionsProvider;

  private final Provider<HttpLogLevel> logLevelProvider;

  private final Provider<CertificatePinner> certificatePinnerProvider;

  /**
   * Private, so instances come only from create.
   */
  private NetworkClientFactory(Provider<VirtualKeyMapper> interceptorProvider, Provider<EcuMessageMapper> connectionPoolProvider, Provider<RtcSyncConverter> converterProvider, Provider<Long> timeoutProvider, Provider<Integer> retryCountProvider, Provider<List<Throwable>> exceptionsProvider, Provider<HttpLogLevel> logLevelProvider, Provider<CertificatePinner> certificatePinnerProvider){
    this.interceptorProvider = interceptorProvider;
    this.connectionPoolProvider = connectionPoolProvider;
    this.converterProvider = converterProvider;
    this.timeoutProvider = timeoutProvider;
    this.retryCountProvider = retryCountProvider;
    this.exceptionsProvider = exceptionsProvider;
    this.logLevelProvider = logLevelProvider;
    this.certificatePinnerProvider = certificatePinnerProvider;
  }

  public static NetworkClientFactory create(Provider<VirtualKeyMapper> interceptorProvider, Provider<EcuMessageMapper> connectionPoolProvider, Provider<RtcSyncConverter> converterProvider, Provider<Long> timeoutProvider, Provider<Integer> retryCountProvider, Provider<List<Throwable>> exceptionsProvider, Provider<HttpLogLevel> logLevelProvider, Provider<CertificatePinner> certificatePinnerProvider) {
    return new NetworkClientFactory(interceptorProvider, connectionPoolProvider, converterProvider, timeoutProvider, retryCountProvider, exceptionsProvider, logLevelProvider, certificatePinnerProvider);
  }

  /**
   * Reads each provider exactly once per call, in constructor parameter order, and passes the
   * results positionally to KaasRestClient; reordering the fields or the arguments here would hand
   * the client the wrong values.
   */
  @Override public final Object get() {
    return new KaasRestClient(interceptorProvider.get(), connectionPoolProvider.get(), converterProvider.get(), timeoutProvider.get(), retryCountProvider.get(), exceptionsProvider.get(), logLevelProvider.get(), certificatePinnerProvider.get());
  }
}
