/*
 * Supplies the key module's constant true through one shared factory. create returns the holder's
 * instance, which Java builds on first access, and get delegates to the module's provide method.
 */
package com.miratra.mdm.ui.navigation;

import dagger.internal.Factory;

public final class AppNavigationViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AppNavigationViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AppNavigationViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final AppNavigationViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AppNavigationViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
