/*
 * Dagger factory for KeyModule's boolean map entry. get and provide both delegate to
 * KeyModule.provide, so the value is always true, and create returns one shared instance.
 */
package com.miratra.mdm.routes.ui;

import dagger.internal.Factory;

public final class EmbeddedRoutesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static EmbeddedRoutesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return EmbeddedRoutesViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: INSTANCE is created when this nested class is first loaded, which happens on the
   * first create call.
   */
  private static final class InstanceHolder {
    static final EmbeddedRoutesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new EmbeddedRoutesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
