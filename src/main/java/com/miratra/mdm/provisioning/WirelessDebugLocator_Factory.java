/*
 * Builds WirelessDebugLocator from a single Context provider. get resolves the Context on each
 * call and passes it to newInstance, so every call returns a new locator.
 */
package com.miratra.mdm.provisioning;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class WirelessDebugLocator_Factory implements Factory<WirelessDebugLocator> {
  private final Provider<Context> contextProvider;

  private WirelessDebugLocator_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public WirelessDebugLocator get() {
    return newInstance(contextProvider.get());
  }

  public static WirelessDebugLocator_Factory create(Provider<Context> contextProvider) {
    return new WirelessDebugLocator_Factory(contextProvider);
  }

  /**
   * This path can be called directly with a ready Context, bypassing the provider.
   */
  public static WirelessDebugLocator newInstance(Context context) {
    return new WirelessDebugLocator(context);
  }
}
