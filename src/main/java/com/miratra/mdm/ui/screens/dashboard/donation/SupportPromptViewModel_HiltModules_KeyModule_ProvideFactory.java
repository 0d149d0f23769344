/*
 * Exposes KeyModule's provide result as a Factory of Boolean for SupportPromptViewModel. create
 * returns one shared instance from a nested holder class that is initialized on first access. get
 * boxes the true that provide returns.
 */
package com.miratra.mdm.ui.screens.dashboard.donation;

import dagger.internal.Factory;

public final class SupportPromptViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SupportPromptViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SupportPromptViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final SupportPromptViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SupportPromptViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
