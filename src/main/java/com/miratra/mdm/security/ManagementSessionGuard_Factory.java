/*
 * Supplies ManagementSessionGuard to Dagger from two providers, an access gate and a capture
 * session store. create stores the providers, get resolves both on every call and passes them to
 * newInstance, and newInstance calls the constructor directly.
 */
package com.miratra.mdm.security;

import com.miratra.mdm.firewall.data.FirewallCaptureSessionStore;
import com.miratra.mdm.ministore.domain.MiniStoreAccessGate;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ManagementSessionGuard_Factory implements Factory<ManagementSessionGuard> {
  private final Provider<MiniStoreAccessGate> accessGateProvider;

  private final Provider<FirewallCaptureSessionStore> captureSessionStoreProvider;

  private ManagementSessionGuard_Factory(Provider<MiniStoreAccessGate> accessGateProvider,
      Provider<FirewallCaptureSessionStore> captureSessionStoreProvider) {
    this.accessGateProvider = accessGateProvider;
    this.captureSessionStoreProvider = captureSessionStoreProvider;
  }

  @Override
  public ManagementSessionGuard get() {
    // The access gate is resolved before the capture session store. A failure in either provider
    // propagates out of get with no guard built, and each successful call builds a new guard.
    return newInstance(accessGateProvider.get(), captureSessionStoreProvider.get());
  }

  public static ManagementSessionGuard_Factory create(
      Provider<MiniStoreAccessGate> accessGateProvider,
      Provider<FirewallCaptureSessionStore> captureSessionStoreProvider) {
    return new ManagementSessionGuard_Factory(accessGateProvider, captureSessionStoreProvider);
  }

  public static ManagementSessionGuard newInstance(MiniStoreAccessGate accessGate,
      FirewallCaptureSessionStore captureSessionStore) {
    return new ManagementSessionGuard(accessGate, captureSessionStore);
  }
}
