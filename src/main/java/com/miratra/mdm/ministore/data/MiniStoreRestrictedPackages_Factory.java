/*
 * Creates MiniStoreRestrictedPackages for Dagger from a Context, a SettingsRepository and a
 * PreferencesManager. create stores the providers, get() asks each one once per call, and the
 * values reach the constructor through newInstance in that same order.
 */
package com.miratra.mdm.ministore.data;

import android.content.Context;

import com.miratra.mdm.data.local.PreferencesManager;
import com.miratra.mdm.data.repository.SettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MiniStoreRestrictedPackages_Factory implements Factory<MiniStoreRestrictedPackages> {
  private final Provider<Context> contextProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  /**
   * The constructor is private; create is the entry point and only stores the three providers.
   */
  private MiniStoreRestrictedPackages_Factory(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    this.contextProvider = contextProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  @Override
  public MiniStoreRestrictedPackages get() {
    // The argument order here (context, then settings, then preferences) must match newInstance
    // and the constructor; every call builds a new object.
    return newInstance(contextProvider.get(), settingsRepositoryProvider.get(), preferencesManagerProvider.get());
  }

  public static MiniStoreRestrictedPackages_Factory create(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    return new MiniStoreRestrictedPackages_Factory(contextProvider, settingsRepositoryProvider, preferencesManagerProvider);
  }

  /**
   * Builds the object directly from ready instances without touching any provider.
   */
  public static MiniStoreRestrictedPackages newInstance(Context context,
      SettingsRepository settingsRepository, PreferencesManager preferencesManager) {
    return new MiniStoreRestrictedPackages(context, settingsRepository, preferencesManager);
  }
}
