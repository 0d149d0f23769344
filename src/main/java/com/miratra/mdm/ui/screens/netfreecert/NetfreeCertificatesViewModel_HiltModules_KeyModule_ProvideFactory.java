/*
 * Hands out KeyModule's constant true as a Boolean, boxing the primitive from provide(), through a
 * single shared factory instance.
 */
package com.miratra.mdm.ui.screens.netfreecert;

import dagger.internal.Factory;

public final class NetfreeCertificatesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static NetfreeCertificatesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return NetfreeCertificatesViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder on first access, so create() returns one instance every time.
   */
  private static final class InstanceHolder {
    static final NetfreeCertificatesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NetfreeCertificatesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
