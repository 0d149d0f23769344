/*
 * Builds ProvisioningViewModel instances from twelve dependencies, each held as a provider.
 * create() stores the providers, and get() pulls one value from every provider and hands them to
 * newInstance. newInstance then calls the view model's constructor with the same twelve arguments
 * in the same order. Nothing is cached, so each get() yields a new view model built from whatever
 * the providers return at that moment.
 */
package com.miratra.mdm.ui.screens.provisioning;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import com.miratra.mdm.data.repository.SettingsRepository;
import com.miratra.mdm.provisioning.LocalProvisioningProbe;
import com.miratra.mdm.provisioning.MultimediaDeviceOwnerActivator;
import com.miratra.mdm.provisioning.SettingsScreenLocator;
import com.miratra.mdm.provisioning.WirelessDebugLocator;
import com.miratra.mdm.provisioning.adb.AccountGateRecoveryStore;
import com.miratra.mdm.provisioning.adb.AdbPairingClient;
import com.miratra.mdm.provisioning.adb.ClassicAdbChannelOpener;
import com.miratra.mdm.provisioning.adb.LocalAdbClient;
import com.miratra.mdm.routes.data.RouteRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ProvisioningViewModel_Factory implements Factory<ProvisioningViewModel> {
  /**
   * The fields mirror the constructor parameters one for one. Adding a dependency means adding a
   * field, a constructor parameter, a create() parameter, an argument in get() and a newInstance
   * parameter, each in the matching position.
   */
  private final Provider<Context> contextProvider;

  private final Provider<LocalProvisioningProbe> provisioningProbeProvider;

  private final Provider<SettingsScreenLocator> settingsScreenLocatorProvider;

  private final Provider<MultimediaDeviceOwnerActivator> activatorProvider;

  private final Provider<WirelessDebugLocator> wirelessDebugLocatorProvider;

  private final Provider<AdbPairingClient> pairingClientProvider;

  private final Provider<AccountGateRecoveryStore> accountGateRecoveryStoreProvider;

  private final Provider<ClassicAdbChannelOpener> classicChannelOpenerProvider;

  private final Provider<LocalAdbClient> localAdbClientProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<RouteRepository> routeRepositoryProvider;

  /**
   * SavedStateHandle arrives through a provider like the other dependencies, so the factory stores
   * only providers and no values.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  /**
   * The constructor is private, so instances come only from create(), which takes the providers in
   * this exact order.
   */
  private ProvisioningViewModel_Factory(Provider<Context> contextProvider,
      Provider<LocalProvisioningProbe> provisioningProbeProvider,
      Provider<SettingsScreenLocator> settingsScreenLocatorProvider,
      Provider<MultimediaDeviceOwnerActivator> activatorProvider,
      Provider<WirelessDebugLocator> wirelessDebugLocatorProvider,
      Provider<AdbPairingClient> pairingClientProvider,
      Provider<AccountGateRecoveryStore> accountGateRecoveryStoreProvider,
      Provider<ClassicAdbChannelOpener> classicChannelOpenerProvider,
      Provider<LocalAdbClient> localAdbClientProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<RouteRepository> routeRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    // The constructor only stores references; no provider is called until get(), so each
    // dependency is resolved when a view model is built.
    this.contextProvider = contextProvider;
    this.provisioningProbeProvider = provisioningProbeProvider;
    this.settingsScreenLocatorProvider = settingsScreenLocatorProvider;
    this.activatorProvider = activatorProvider;
    this.wirelessDebugLocatorProvider = wirelessDebugLocatorProvider;
    this.pairingClientProvider = pairingClientProvider;
    this.accountGateRecoveryStoreProvider = accountGateRecoveryStoreProvider;
    this.classicChannelOpenerProvider = classicChannelOpenerProvider;
    this.localAdbClientProvider = localAdbClientProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.routeRepositoryProvider = routeRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public ProvisioningViewModel get() {
    // Java evaluates the arguments left to right, so each provider is called once, in parameter
    // order. An exception from one provider stops the build before any later provider is queried.
    return newInstance(contextProvider.get(), provisioningProbeProvider.get(), settingsScreenLocatorProvider.get(), activatorProvider.get(), wirelessDebugLocatorProvider.get(), pairingClientProvider.get(), accountGateRecoveryStoreProvider.get(), classicChannelOpenerProvider.get(), localAdbClientProvider.get(), settingsRepositoryProvider.get(), routeRepositoryProvider.get(), savedStateHandleProvider.get());
  }

  /**
   * Each call wraps the given providers in a new factory, and none of them is checked for null
   * here.
   */
  public static ProvisioningViewModel_Factory create(Provider<Context> contextProvider,
      Provider<LocalProvisioningProbe> provisioningProbeProvider,
      Provider<SettingsScreenLocator> settingsScreenLocatorProvider,
      Provider<MultimediaDeviceOwnerActivator> activatorProvider,
      Provider<WirelessDebugLocator> wirelessDebugLocatorProvider,
      Provider<AdbPairingClient> pairingClientProvider,
      Provider<AccountGateRecoveryStore> accountGateRecoveryStoreProvider,
      Provider<ClassicAdbChannelOpener> classicChannelOpenerProvider,
      Provider<LocalAdbClient> localAdbClientProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<RouteRepository> routeRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new ProvisioningViewModel_Factory(contextProvider, provisioningProbeProvider, settingsScreenLocatorProvider, activatorProvider, wirelessDebugLocatorProvider, pairingClientProvider, accountGateRecoveryStoreProvider, classicChannelOpenerProvider, localAdbClientProvider, settingsRepositoryProvider, routeRepositoryProvider, savedStateHandleProvider);
  }

  /**
   * Lets a caller that already holds the dependencies build the view model directly, without
   * providers. All twelve parameter types differ, so passing arguments in the wrong order fails to
   * compile rather than silently mixing up dependencies.
   */
  public static ProvisioningViewModel newInstance(Context context,
      LocalProvisioningProbe provisioningProbe, SettingsScreenLocator settingsScreenLocator,
      MultimediaDeviceOwnerActivator activator, WirelessDebugLocator wirelessDebugLocator,
      AdbPairingClient pairingClient, AccountGateRecoveryStore accountGateRecoveryStore,
      ClassicAdbChannelOpener classicChannelOpener, LocalAdbClient localAdbClient,
      SettingsRepository settingsRepository, RouteRepository routeRepository,
      SavedStateHandle savedStateHandle) {
    return new ProvisioningViewModel(context, provisioningProbe, settingsScreenLocator, activator, wirelessDebugLocator, pairingClient, accountGateRecoveryStore, classicChannelOpener, localAdbClient, settingsRepository, routeRepository, savedStateHandle);
  }
}
