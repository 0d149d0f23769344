/*
 * Supplies KeyModule's constant true through Factory<Boolean>. create() returns a single shared
 * instance, which is enough because get() reads no state and always yields the same value.
 */
package com.miratra.mdm.ui.screens.frpsettings;

import dagger.internal.Factory;

public final class FrpSettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static FrpSettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FrpSettingsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * This is initialised on the first call to create() when the holder class loads, and the JVM
     * guarantees it is built once.
     */
    static final FrpSettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FrpSettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
