/*
 * Exposes the constant from KeyModule.provide as a Dagger Factory of Boolean, shared through one
 * lazily created instance.
 */
package com.miratra.mdm.kiosk.vm;

import dagger.internal.Factory;

public final class KioskAppSelectionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Autoboxes the primitive true returned by provide into a Boolean on each call.
    return provide();
  }

  public static KioskAppSelectionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return KioskAppSelectionViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final KioskAppSelectionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new KioskAppSelectionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
