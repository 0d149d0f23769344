/*
 * Supplies NetfreeCertificateManager to Dagger from a Context provider and a DevicePolicyManager
 * provider. get resolves both on every call and passes them through newInstance to the
 * constructor, while create only wraps the providers.
 */
package com.miratra.mdm.security;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NetfreeCertificateManager_Factory implements Factory<NetfreeCertificateManager> {
  private final Provider<Context> contextProvider;

  /**
   * The DevicePolicyManager is injected as its own dependency instead of being fetched through the
   * Context inside this factory.
   */
  private final Provider<DevicePolicyManager> dpmProvider;

  private NetfreeCertificateManager_Factory(Provider<Context> contextProvider,
      Provider<DevicePolicyManager> dpmProvider) {
    this.contextProvider = contextProvider;
    this.dpmProvider = dpmProvider;
  }

  @Override
  public NetfreeCertificateManager get() {
    return newInstance(contextProvider.get(), dpmProvider.get());
  }

  public static NetfreeCertificateManager_Factory create(Provider<Context> contextProvider,
      Provider<DevicePolicyManager> dpmProvider) {
    return new NetfreeCertificateManager_Factory(contextProvider, dpmProvider);
  }

  public static NetfreeCertificateManager newInstance(Context context, DevicePolicyManager dpm) {
    return new NetfreeCertificateManager(context, dpm);
  }
}
