/*
 * Fills three fields of an AdbPairingNotificationService after the object already exists, which
 * suits an Android service that the system, not Dagger, constructs. injectMembers reads one value
 * from each provider and writes it into the service's pairingClient, wirelessDebugLocator and
 * activator fields through the static inject methods. Those fields are assigned directly, so they
 * cannot be private, and the service sees null in them until injection has run.
 */
package com.miratra.mdm.provisioning.adb;

import com.miratra.mdm.provisioning.MultimediaDeviceOwnerActivator;
import com.miratra.mdm.provisioning.WirelessDebugLocator;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class AdbPairingNotificationService_MembersInjector implements MembersInjector<AdbPairingNotificationService> {
  private final Provider<AdbPairingClient> pairingClientProvider;

  private final Provider<WirelessDebugLocator> wirelessDebugLocatorProvider;

  private final Provider<MultimediaDeviceOwnerActivator> activatorProvider;

  private AdbPairingNotificationService_MembersInjector(
      Provider<AdbPairingClient> pairingClientProvider,
      Provider<WirelessDebugLocator> wirelessDebugLocatorProvider,
      Provider<MultimediaDeviceOwnerActivator> activatorProvider) {
    this.pairingClientProvider = pairingClientProvider;
    this.wirelessDebugLocatorProvider = wirelessDebugLocatorProvider;
    this.activatorProvider = activatorProvider;
  }

  /**
   * The providers are queried on every call, so whether two services share a client, locator or
   * activator depends on how each provider is scoped.
   */
  @Override
  public void injectMembers(AdbPairingNotificationService instance) {
    // The fields are set one after another, so none of them depends on another being set first.
    injectPairingClient(instance, pairingClientProvider.get());
    injectWirelessDebugLocator(instance, wirelessDebugLocatorProvider.get());
    injectActivator(instance, activatorProvider.get());
  }

  public static MembersInjector<AdbPairingNotificationService> create(
      Provider<AdbPairingClient> pairingClientProvider,
      Provider<WirelessDebugLocator> wirelessDebugLocatorProvider,
      Provider<MultimediaDeviceOwnerActivator> activatorProvider) {
    return new AdbPairingNotificationService_MembersInjector(pairingClientProvider, wirelessDebugLocatorProvider, activatorProvider);
  }

  /**
   * Static, so a caller can set this one field alone without building the whole injector.
   */
  public static void injectPairingClient(AdbPairingNotificationService instance,
      AdbPairingClient pairingClient) {
    instance.pairingClient = pairingClient;
  }

  public static void injectWirelessDebugLocator(AdbPairingNotificationService instance,
      WirelessDebugLocator wirelessDebugLocator) {
    instance.wirelessDebugLocator = wirelessDebugLocator;
  }

  public static void injectActivator(AdbPairingNotificationService instance,
      MultimediaDeviceOwnerActivator activator) {
    instance.activator = activator;
  }
}
