/*
 * Wraps KeyModule.provide as a stateless Factory that always returns true. create hands out one
 * shared instance, held in a nested holder class.
 */
package com.miratra.mdm.ministore.ui;

import dagger.internal.Factory;

public final class MiniStoreViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MiniStoreViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MiniStoreViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The JVM initialises the holder on first access from create, so only one instance exists
     * without explicit locking.
     */
    static final MiniStoreViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MiniStoreViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
