/*
 * Supplies SelfUninstallGuard to Dagger from a Context provider and a DevicePolicyManager
 * provider. get resolves both, context first, and passes them to newInstance, which calls the
 * constructor. create only stores the providers and resolves nothing until get runs.
 */
package com.miratra.mdm.security;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SelfUninstallGuard_Factory implements Factory<SelfUninstallGuard> {
  private final Provider<Context> contextProvider;

  private final Provider<DevicePolicyManager> dpmProvider;

  private SelfUninstallGuard_Factory(Provider<Context> contextProvider,
      Provider<DevicePolicyManager> dpmProvider) {
    this.contextProvider = contextProvider;
    this.dpmProvider = dpmProvider;
  }

  @Override
  public SelfUninstallGuard get() {
    // A new guard is built on every get call.
    return newInstance(contextProvider.get(), dpmProvider.get());
  }

  public static SelfUninstallGuard_Factory create(Provider<Context> contextProvider,
      Provider<DevicePolicyManager> dpmProvider) {
    return new SelfUninstallGuard_Factory(contextProvider, dpmProvider);
  }

  public static SelfUninstallGuard newInstance(Context context, DevicePolicyManager dpm) {
    return new SelfUninstallGuard(context, dpm);
  }
}
