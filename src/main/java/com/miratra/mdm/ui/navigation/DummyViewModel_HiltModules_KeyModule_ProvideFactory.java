/*
 * Exposes KeyModule's class-name string as a Factory<String>. create always returns one shared
 * instance held in InstanceHolder, and both get and provide return the module's value after a null
 * check.
 */
package com.miratra.mdm.ui.navigation;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DummyViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static DummyViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(DummyViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * Construction of the shared instance is deferred until create first touches this holder, and
   * class initialization guarantees it happens only once.
   */
  private static final class InstanceHolder {
    private static final DummyViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DummyViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
