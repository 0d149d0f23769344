/*
 * Wraps KeyModule.provide as a Factory<Boolean>. It is shared as a single instance because it has
 * no dependencies.
 */
package com.miratra.mdm.appblocker.schedule.ui;

import dagger.internal.Factory;

public final class AppScheduleViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Always yields true, boxed to Boolean to fit the Factory type.
    return provide();
  }

  public static AppScheduleViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AppScheduleViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this nested class on the first call to create, so the single factory is
   * built once, lazily, under class-initialization locking.
   */
  private static final class InstanceHolder {
    static final AppScheduleViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AppScheduleViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
