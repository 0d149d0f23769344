/*
 * Builds KioskNetworkController objects for Dagger. The factory stores a Context provider and a
 * DevicePolicyManager provider, and each get call reads both and passes them to the constructor
 * through newInstance.
 */
package com.miratra.mdm.kiosk.network;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class KioskNetworkController_Factory implements Factory<KioskNetworkController> {
  private final Provider<Context> contextProvider;

  private final Provider<DevicePolicyManager> dpmProvider;

  private KioskNetworkController_Factory(Provider<Context> contextProvider,
      Provider<DevicePolicyManager> dpmProvider) {
    this.contextProvider = contextProvider;
    this.dpmProvider = dpmProvider;
  }

  @Override
  public KioskNetworkController get() {
    // Each call builds a new controller and reads both providers again, context first and dpm
    // second.
    return newInstance(contextProvider.get(), dpmProvider.get());
  }

  public static KioskNetworkController_Factory create(Provider<Context> contextProvider,
      Provider<DevicePolicyManager> dpmProvider) {
    return new KioskNetworkController_Factory(contextProvider, dpmProvider);
  }

  /**
   * Static path that skips the providers when both arguments are already at hand.
   */
  public static KioskNetworkController newInstance(Context context, DevicePolicyManager dpm) {
    return new KioskNetworkController(context, dpm);
  }
}
