/*
 * Returns KeyModule's constant true, boxed to Boolean by get(), from one shared factory that
 * create() hands out.
 */
package com.miratra.mdm.ui.screens.provisioning;

import dagger.internal.Factory;

public final class ProvisioningViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ProvisioningViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ProvisioningViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder is loaded on first use of INSTANCE, so the single instance is made once and reused
   * by every create() call.
   */
  private static final class InstanceHolder {
    static final ProvisioningViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ProvisioningViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
