/*
 * Builds NfcResponseController objects from a CommunicationController provider. Each get call
 * resolves the provider and creates a new controller whose nfcStatus stream reads the errors of
 * the communication controller returned at that moment; create wraps the provider, and newInstance
 * takes an already resolved instance.
 */
package com.solraria.cosma.honda.internal.nfc;

import com.solraria.cosma.communication.CommunicationController;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NfcResponseController_Factory implements Factory<NfcResponseController> {
  private final Provider<CommunicationController> communicationControllerProvider;

  public NfcResponseController_Factory(
      Provider<CommunicationController> communicationControllerProvider) {
    this.communicationControllerProvider = communicationControllerProvider;
  }

  @Override
  public NfcResponseController get() {
    return newInstance(communicationControllerProvider.get());
  }

  public static NfcResponseController_Factory create(
      Provider<CommunicationController> communicationControllerProvider) {
    return new NfcResponseController_Factory(communicationControllerProvider);
  }

  public static NfcResponseController newInstance(CommunicationController communicationController) {
    return new NfcResponseController(communicationController);
  }
}
