/*
 * Fills the devicePolicyManager field of a KioskDnsVpnService through Dagger's MembersInjector
 * contract. create wraps a provider, and injectMembers takes one DevicePolicyManager from that
 * provider on each call and hands it to the static setter.
 */
package com.miratra.mdm.kiosk.net;

import android.app.admin.DevicePolicyManager;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class KioskDnsVpnService_MembersInjector implements MembersInjector<KioskDnsVpnService> {
  private final Provider<DevicePolicyManager> devicePolicyManagerProvider;

  private KioskDnsVpnService_MembersInjector(
      Provider<DevicePolicyManager> devicePolicyManagerProvider) {
    this.devicePolicyManagerProvider = devicePolicyManagerProvider;
  }

  @Override
  public void injectMembers(KioskDnsVpnService instance) {
    // The provider is queried again on every injection, so no manager is cached in this injector.
    injectDevicePolicyManager(instance, devicePolicyManagerProvider.get());
  }

  public static MembersInjector<KioskDnsVpnService> create(
      Provider<DevicePolicyManager> devicePolicyManagerProvider) {
    return new KioskDnsVpnService_MembersInjector(devicePolicyManagerProvider);
  }

  /**
   * Static, so code can set the field directly without building an injector; the field must be
   * visible from this package.
   */
  public static void injectDevicePolicyManager(KioskDnsVpnService instance,
      DevicePolicyManager devicePolicyManager) {
    instance.devicePolicyManager = devicePolicyManager;
  }
}
