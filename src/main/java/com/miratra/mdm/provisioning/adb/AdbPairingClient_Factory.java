/*
 * Supplies AdbPairingClient objects for Dagger. get() asks the Context provider for a value on
 * every call and builds a new client with it.
 */
package com.miratra.mdm.provisioning.adb;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AdbPairingClient_Factory implements Factory<AdbPairingClient> {
  private final Provider<Context> contextProvider;

  private AdbPairingClient_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AdbPairingClient get() {
    return newInstance(contextProvider.get());
  }

  public static AdbPairingClient_Factory create(Provider<Context> contextProvider) {
    return new AdbPairingClient_Factory(contextProvider);
  }

  /**
   * Skips the provider, so the caller must supply the Context and gets an unmanaged new client.
   */
  public static AdbPairingClient newInstance(Context context) {
    return new AdbPairingClient(context);
  }
}
