/*
 * Exposes the constant from KeyModule.provide as a Dagger Factory of Boolean, through one lazily
 * created shared instance.
 */
package com.miratra.mdm.kiosk.vm;

import dagger.internal.Factory;

public final class KioskManagementViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Autoboxes the primitive true returned by provide into a Boolean on each call.
    return provide();
  }

  public static KioskManagementViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return KioskManagementViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final KioskManagementViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new KioskManagementViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
