/*
 * Supplies the key module's boolean entry to Dagger as a Boolean, through one shared factory
 * instance that holds no state.
 */
package com.miratra.mdm.mastercode.ui;

import dagger.internal.Factory;

public final class PasswordResetViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PasswordResetViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PasswordResetViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * With the holder idiom, the JVM creates INSTANCE lazily and only once, on the first create()
     * call.
     */
    static final PasswordResetViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PasswordResetViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
