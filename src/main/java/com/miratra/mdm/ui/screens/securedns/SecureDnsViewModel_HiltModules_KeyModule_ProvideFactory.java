/*
 * Exposes KeyModule's true entry as a Dagger Factory; get and the static provide both forward to
 * KeyModule.provide.
 */
package com.miratra.mdm.ui.screens.securedns;

import dagger.internal.Factory;

public final class SecureDnsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SecureDnsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SecureDnsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is built when create first loads this holder class, and every later create returns
   * that one object.
   */
  private static final class InstanceHolder {
    static final SecureDnsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SecureDnsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
