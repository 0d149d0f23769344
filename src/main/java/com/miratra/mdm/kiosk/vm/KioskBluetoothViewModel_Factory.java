/*
 * Builds KioskBluetoothViewModel objects from one KioskNetworkController provider. create stores
 * the provider, and get reads it on every call and passes the controller to newInstance.
 */
package com.miratra.mdm.kiosk.vm;

import com.miratra.mdm.kiosk.network.KioskNetworkController;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class KioskBluetoothViewModel_Factory implements Factory<KioskBluetoothViewModel> {
  private final Provider<KioskNetworkController> controllerProvider;

  private KioskBluetoothViewModel_Factory(Provider<KioskNetworkController> controllerProvider) {
    this.controllerProvider = controllerProvider;
  }

  @Override
  public KioskBluetoothViewModel get() {
    // A new view model is built per call, and this factory keeps no instance.
    return newInstance(controllerProvider.get());
  }

  public static KioskBluetoothViewModel_Factory create(
      Provider<KioskNetworkController> controllerProvider) {
    return new KioskBluetoothViewModel_Factory(controllerProvider);
  }

  public static KioskBluetoothViewModel newInstance(KioskNetworkController controller) {
    return new KioskBluetoothViewModel(controller);
  }
}
