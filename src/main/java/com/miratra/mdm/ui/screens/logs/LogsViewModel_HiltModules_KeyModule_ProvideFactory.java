/*
 * Supplies KeyModule's constant true as a Boolean through one factory instance that every caller
 * shares.
 */
package com.miratra.mdm.ui.screens.logs;

import dagger.internal.Factory;

public final class LogsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static LogsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LogsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder once, on first access to INSTANCE, so every create() returns
   * the same object.
   */
  private static final class InstanceHolder {
    static final LogsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LogsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
