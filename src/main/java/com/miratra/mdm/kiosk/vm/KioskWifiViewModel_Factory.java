/*
 * Builds KioskWifiViewModel from a single KioskNetworkController provider. create stores the
 * provider. Each get() resolves the provider and passes the controller to newInstance, which calls
 * the constructor, so every get() yields a new view model.
 */
package com.miratra.mdm.kiosk.vm;

import com.miratra.mdm.kiosk.network.KioskNetworkController;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class KioskWifiViewModel_Factory implements Factory<KioskWifiViewModel> {
  private final Provider<KioskNetworkController> controllerProvider;

  private KioskWifiViewModel_Factory(Provider<KioskNetworkController> controllerProvider) {
    this.controllerProvider = controllerProvider;
  }

  @Override
  public KioskWifiViewModel get() {
    return newInstance(controllerProvider.get());
  }

  public static KioskWifiViewModel_Factory create(
      Provider<KioskNetworkController> controllerProvider) {
    return new KioskWifiViewModel_Factory(controllerProvider);
  }

  /**
   * Accepts a controller that is already resolved, for callers that bypass the provider.
   */
  public static KioskWifiViewModel newInstance(KioskNetworkController controller) {
    return new KioskWifiViewModel(controller);
  }
}
