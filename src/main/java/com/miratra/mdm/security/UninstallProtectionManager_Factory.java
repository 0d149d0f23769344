/*
 * Supplies UninstallProtectionManager to Dagger in the same shape as the other Context and
 * DevicePolicyManager factories in this package. create stores the two providers, get resolves
 * both in constructor order on each call, and newInstance passes them straight to the constructor.
 */
package com.miratra.mdm.security;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class UninstallProtectionManager_Factory implements Factory<UninstallProtectionManager> {
  private final Provider<Context> contextProvider;

  private final Provider<DevicePolicyManager> dpmProvider;

  private UninstallProtectionManager_Factory(Provider<Context> contextProvider,
      Provider<DevicePolicyManager> dpmProvider) {
    this.contextProvider = contextProvider;
    this.dpmProvider = dpmProvider;
  }

  @Override
  public UninstallProtectionManager get() {
    return newInstance(contextProvider.get(), dpmProvider.get());
  }

  public static UninstallProtectionManager_Factory create(Provider<Context> contextProvider,
      Provider<DevicePolicyManager> dpmProvider) {
    return new UninstallProtectionManager_Factory(contextProvider, dpmProvider);
  }

  /**
   * Can be called directly with already resolved objects to build the manager without any
   * providers.
   */
  public static UninstallProtectionManager newInstance(Context context, DevicePolicyManager dpm) {
    return new UninstallProtectionManager(context, dpm);
  }
}
