/*
 * Builds DeviceHealthViewModel objects on request. The factory holds one provider for each
 * constructor argument and asks every provider for a value each time get() runs. The constructor
 * is private, so create() is the only way to obtain a factory. newInstance() is the single
 * construction step that get() delegates to, so code that already holds a Context,
 * DevicePolicyManager, ConnectivityManager and SettingsRepository can build the view model without
 * any providers.
 */
package com.miratra.mdm.ui.screens.devicehealth;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.net.ConnectivityManager;

import com.miratra.mdm.data.repository.SettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DeviceHealthViewModel_Factory implements Factory<DeviceHealthViewModel> {
  /**
   * The four provider fields are final and set once in the constructor, so a factory always reads
   * from the same sources.
   */
  private final Provider<Context> contextProvider;

  private final Provider<DevicePolicyManager> devicePolicyManagerProvider;

  private final Provider<ConnectivityManager> connectivityManagerProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private DeviceHealthViewModel_Factory(Provider<Context> contextProvider,
      Provider<DevicePolicyManager> devicePolicyManagerProvider,
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.devicePolicyManagerProvider = devicePolicyManagerProvider;
    this.connectivityManagerProvider = connectivityManagerProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
  }

  @Override
  public DeviceHealthViewModel get() {
    // Java evaluates these arguments left to right, so the providers are read in constructor
    // order. If any provider throws, the exception propagates and no view model is built.
    return newInstance(contextProvider.get(), devicePolicyManagerProvider.get(), connectivityManagerProvider.get(), settingsRepositoryProvider.get());
  }

  /**
   * Wraps the given providers without reading them, so no dependency is resolved until get() is
   * called.
   */
  public static DeviceHealthViewModel_Factory create(Provider<Context> contextProvider,
      Provider<DevicePolicyManager> devicePolicyManagerProvider,
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    return new DeviceHealthViewModel_Factory(contextProvider, devicePolicyManagerProvider, connectivityManagerProvider, settingsRepositoryProvider);
  }

  public static DeviceHealthViewModel newInstance(Context context,
      DevicePolicyManager devicePolicyManager, ConnectivityManager connectivityManager,
      SettingsRepository settingsRepository) {
    // The argument order here must match the DeviceHealthViewModel constructor, because arguments
    // of different types cannot be swapped silently.
    return new DeviceHealthViewModel(context, devicePolicyManager, connectivityManager, settingsRepository);
  }
}
