/*
 * Supplies the Boolean map value that KeyModule declares for KioskViewModel. get() calls
 * provide(), which returns KeyModule.provide(), and that is always true. create() hands back one
 * shared factory.
 */
package com.miratra.mdm.kiosk.vm;

import dagger.internal.Factory;

public final class KioskViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static KioskViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return KioskViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder class once, on the first create() call, and that builds the
   * single INSTANCE.
   */
  private static final class InstanceHolder {
    static final KioskViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new KioskViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
