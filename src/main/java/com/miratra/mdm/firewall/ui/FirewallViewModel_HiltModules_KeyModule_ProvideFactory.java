/*
 * Supplies the constant Boolean from KeyModule.provide for Dagger through one shared, stateless
 * factory instance.
 */
package com.miratra.mdm.firewall.ui;

import dagger.internal.Factory;

public final class FirewallViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static FirewallViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FirewallViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this nested class only on first access, so the single instance is created
   * lazily, on the first create call, without explicit locking.
   */
  private static final class InstanceHolder {
    static final FirewallViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FirewallViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
