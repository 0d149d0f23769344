/*
 * Exposes KeyModule's boolean entry as a Factory. create returns one shared instance, and get and
 * provide both delegate to KeyModule.provide, so they yield true.
 */
package com.miratra.mdm.ui.screens.updatesettings;

import dagger.internal.Factory;

public final class UpdateSettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static UpdateSettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return UpdateSettingsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The nested holder class delays building the single instance until create first touches it, and
   * the JVM's class initialization makes that one-time setup thread-safe.
   */
  private static final class InstanceHolder {
    static final UpdateSettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new UpdateSettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
