/*
 * Builds AppRestrictionCoordinator instances from four providers: a Context, a
 * DevicePolicyManager, a SettingsRepository and a PreferencesManager. create stores the providers
 * without resolving them. Each get() call pulls one value from every provider and hands them to
 * newInstance, which calls the coordinator constructor directly. The factory keeps no state beyond
 * the four providers.
 */
package com.miratra.mdm.appblocker.schedule;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.miratra.mdm.data.local.PreferencesManager;
import com.miratra.mdm.data.repository.SettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppRestrictionCoordinator_Factory implements Factory<AppRestrictionCoordinator> {
  private final Provider<Context> contextProvider;

  private final Provider<DevicePolicyManager> dpmProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  /**
   * The constructor is private, so create is the only way to build the factory. The providers are
   * kept as they are and only resolved when get() runs.
   */
  private AppRestrictionCoordinator_Factory(Provider<Context> contextProvider,
      Provider<DevicePolicyManager> dpmProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    this.contextProvider = contextProvider;
    this.dpmProvider = dpmProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  @Override
  public AppRestrictionCoordinator get() {
    // Every call resolves all four providers again. Whether two coordinators share a
    // DevicePolicyManager or repository therefore depends on how those providers are bound, not on
    // this factory.
    return newInstance(contextProvider.get(), dpmProvider.get(), settingsRepositoryProvider.get(), preferencesManagerProvider.get());
  }

  public static AppRestrictionCoordinator_Factory create(Provider<Context> contextProvider,
      Provider<DevicePolicyManager> dpmProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    return new AppRestrictionCoordinator_Factory(contextProvider, dpmProvider, settingsRepositoryProvider, preferencesManagerProvider);
  }

  /**
   * This static path lets a caller that already holds the dependencies build a coordinator without
   * wrapping them in providers. The argument order here and in get() must match the
   * AppRestrictionCoordinator constructor.
   */
  public static AppRestrictionCoordinator newInstance(Context context, DevicePolicyManager dpm,
      SettingsRepository settingsRepository, PreferencesManager preferencesManager) {
    return new AppRestrictionCoordinator(context, dpm, settingsRepository, preferencesManager);
  }
}
