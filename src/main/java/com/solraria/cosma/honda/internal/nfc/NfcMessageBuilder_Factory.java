/*
 * Hands out NfcMessageBuilder objects without dependencies; create always returns one holder-kept
 * factory, and get builds a new builder each time.
 */
package com.solraria.cosma.honda.internal.nfc;

import dagger.internal.Factory;

public final class NfcMessageBuilder_Factory implements Factory<NfcMessageBuilder> {
  @Override
  public NfcMessageBuilder get() {
    return newInstance();
  }

  public static NfcMessageBuilder_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static NfcMessageBuilder newInstance() {
    return new NfcMessageBuilder();
  }

  private static final class InstanceHolder {
    private static final NfcMessageBuilder_Factory INSTANCE = new NfcMessageBuilder_Factory();
  }
}
