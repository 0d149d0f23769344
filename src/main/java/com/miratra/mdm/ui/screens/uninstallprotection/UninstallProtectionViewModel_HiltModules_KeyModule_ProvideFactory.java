/*
 * Exposes UninstallProtectionViewModel_HiltModules.KeyModule.provide() as a Dagger Factory of
 * Boolean. Every create() call returns the same instance, and get() returns the boxed marker
 * value.
 */
package com.miratra.mdm.ui.screens.uninstallprotection;

import dagger.internal.Factory;

public final class UninstallProtectionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static UninstallProtectionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return UninstallProtectionViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * Created lazily on first access to InstanceHolder, which JVM class initialisation guards
     * against concurrent creation.
     */
    static final UninstallProtectionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new UninstallProtectionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
