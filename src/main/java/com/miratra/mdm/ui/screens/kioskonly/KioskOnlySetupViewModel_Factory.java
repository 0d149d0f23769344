/*
 * Builds KioskOnlySetupViewModel objects from providers for a Context, PasswordManager,
 * SettingsRepository and RouteRepository. Each get() call reads all four providers and hands the
 * values to newInstance(), which calls the constructor. create() is the only way to obtain a
 * factory, because the constructor is private, and it defers every lookup until get() is called.
 */
package com.miratra.mdm.ui.screens.kioskonly;

import android.content.Context;

import com.miratra.mdm.data.repository.SettingsRepository;
import com.miratra.mdm.routes.data.RouteRepository;
import com.miratra.mdm.security.PasswordManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class KioskOnlySetupViewModel_Factory implements Factory<KioskOnlySetupViewModel> {
  private final Provider<Context> contextProvider;

  /**
   * All provider fields are final and set once, so every view model from this factory draws on the
   * same sources.
   */
  private final Provider<PasswordManager> passwordManagerProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<RouteRepository> routeRepositoryProvider;

  private KioskOnlySetupViewModel_Factory(Provider<Context> contextProvider,
      Provider<PasswordManager> passwordManagerProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<RouteRepository> routeRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.passwordManagerProvider = passwordManagerProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.routeRepositoryProvider = routeRepositoryProvider;
  }

  @Override
  public KioskOnlySetupViewModel get() {
    // Arguments are evaluated left to right. If a provider throws, the providers after it are
    // never read and no view model is returned.
    return newInstance(contextProvider.get(), passwordManagerProvider.get(), settingsRepositoryProvider.get(), routeRepositoryProvider.get());
  }

  public static KioskOnlySetupViewModel_Factory create(Provider<Context> contextProvider,
      Provider<PasswordManager> passwordManagerProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<RouteRepository> routeRepositoryProvider) {
    return new KioskOnlySetupViewModel_Factory(contextProvider, passwordManagerProvider, settingsRepositoryProvider, routeRepositoryProvider);
  }

  public static KioskOnlySetupViewModel newInstance(Context context,
      PasswordManager passwordManager, SettingsRepository settingsRepository,
      RouteRepository routeRepository) {
    // This order must match the KioskOnlySetupViewModel constructor, and it is the same order in
    // which get() reads the providers.
    return new KioskOnlySetupViewModel(context, passwordManager, settingsRepository, routeRepository);
  }
}
