/*
 * Builds LocalProvisioningProbe from providers of a Context, a LocalAdbClient and a
 * WirelessDebugLocator. create only stores the providers. Each get call resolves all three in
 * constructor order and passes them to newInstance, so every call yields a new probe. Whether
 * probes share a client or locator depends on how those dependencies are bound.
 */
package com.miratra.mdm.provisioning;

import android.content.Context;

import com.miratra.mdm.provisioning.adb.LocalAdbClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LocalProvisioningProbe_Factory implements Factory<LocalProvisioningProbe> {
  private final Provider<Context> contextProvider;

  private final Provider<LocalAdbClient> localAdbClientProvider;

  private final Provider<WirelessDebugLocator> wirelessDebugLocatorProvider;

  private LocalProvisioningProbe_Factory(Provider<Context> contextProvider,
      Provider<LocalAdbClient> localAdbClientProvider,
      Provider<WirelessDebugLocator> wirelessDebugLocatorProvider) {
    this.contextProvider = contextProvider;
    this.localAdbClientProvider = localAdbClientProvider;
    this.wirelessDebugLocatorProvider = wirelessDebugLocatorProvider;
  }

  @Override
  public LocalProvisioningProbe get() {
    // The Context is resolved first, then the ADB client, then the locator. If any provider
    // throws, no probe is built and the remaining providers are not called.
    return newInstance(contextProvider.get(), localAdbClientProvider.get(), wirelessDebugLocatorProvider.get());
  }

  public static LocalProvisioningProbe_Factory create(Provider<Context> contextProvider,
      Provider<LocalAdbClient> localAdbClientProvider,
      Provider<WirelessDebugLocator> wirelessDebugLocatorProvider) {
    // The constructor is private, so this is the only way to build the factory. No provider is
    // resolved until get runs.
    return new LocalProvisioningProbe_Factory(contextProvider, localAdbClientProvider, wirelessDebugLocatorProvider);
  }

  public static LocalProvisioningProbe newInstance(Context context,
      LocalAdbClient localAdbClient, WirelessDebugLocator wirelessDebugLocator) {
    // This direct construction path is used when the three dependencies are already at hand. The
    // argument order must match the probe constructor.
    return new LocalProvisioningProbe(context, localAdbClient, wirelessDebugLocator);
  }
}
