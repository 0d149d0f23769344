/*
 * Builds FrpSettingsViewModel objects from five providers: a Context, the settings repository, the
 * device's Google accounts, an account id resolver and the DevicePolicyManager. get() reads each
 * provider once per call and forwards the values to newInstance(), which calls the view model
 * constructor directly. The private constructor makes create() the only way to obtain a factory,
 * and create() only stores the providers.
 */
package com.miratra.mdm.ui.screens.frpsettings;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.miratra.mdm.data.repository.SettingsRepository;
import com.miratra.mdm.ministore.play.DeviceGoogleAccounts;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FrpSettingsViewModel_Factory implements Factory<FrpSettingsViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<DeviceGoogleAccounts> deviceGoogleAccountsProvider;

  /**
   * This is the resolver defined in this package, which GoogleAccountIdResolver_Factory can supply
   * from a Context.
   */
  private final Provider<GoogleAccountIdResolver> accountIdResolverProvider;

  private final Provider<DevicePolicyManager> devicePolicyManagerProvider;

  private FrpSettingsViewModel_Factory(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<DeviceGoogleAccounts> deviceGoogleAccountsProvider,
      Provider<GoogleAccountIdResolver> accountIdResolverProvider,
      Provider<DevicePolicyManager> devicePolicyManagerProvider) {
    this.contextProvider = contextProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.deviceGoogleAccountsProvider = deviceGoogleAccountsProvider;
    this.accountIdResolverProvider = accountIdResolverProvider;
    this.devicePolicyManagerProvider = devicePolicyManagerProvider;
  }

  @Override
  public FrpSettingsViewModel get() {
    // Providers are read left to right in constructor order. An exception from any of them, such
    // as a failed resolver construction, stops creation before the view model exists.
    return newInstance(contextProvider.get(), settingsRepositoryProvider.get(), deviceGoogleAccountsProvider.get(), accountIdResolverProvider.get(), devicePolicyManagerProvider.get());
  }

  public static FrpSettingsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<DeviceGoogleAccounts> deviceGoogleAccountsProvider,
      Provider<GoogleAccountIdResolver> accountIdResolverProvider,
      Provider<DevicePolicyManager> devicePolicyManagerProvider) {
    // Stores the providers without reading them, so the dependencies are resolved only when get()
    // is called.
    return new FrpSettingsViewModel_Factory(contextProvider, settingsRepositoryProvider, deviceGoogleAccountsProvider, accountIdResolverProvider, devicePolicyManagerProvider);
  }

  public static FrpSettingsViewModel newInstance(Context context,
      SettingsRepository settingsRepository, DeviceGoogleAccounts deviceGoogleAccounts,
      GoogleAccountIdResolver accountIdResolver, DevicePolicyManager devicePolicyManager) {
    // The parameter order must stay aligned with the FrpSettingsViewModel constructor. The context
    // and manager arguments have distinct types, but any reordering still has to be made in both
    // places.
    return new FrpSettingsViewModel(context, settingsRepository, deviceGoogleAccounts, accountIdResolver, devicePolicyManager);
  }
}
