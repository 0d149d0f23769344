/*
 * Supplies the constant true flag from KeyModule through the Factory interface. A single shared
 * factory instance is handed out because the factory has no state.
 */
package com.miratra.mdm.appblocker;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class AppBlockerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  // Returns the same instance on every call. The holder class's static initializer runs the first
  // time INSTANCE is read, so the object is built lazily and exactly once.
  public static AppBlockerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  // Delegates to KeyModule.provide, which returns true; get() boxes this value into a Boolean.
  public static boolean provide() {
    return AppBlockerViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final AppBlockerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AppBlockerViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
