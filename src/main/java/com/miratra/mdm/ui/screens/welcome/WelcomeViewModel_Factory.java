/*
 * Builds WelcomeViewModel objects for dependency injection. create stores providers for
 * SettingsRepository and RouteRepository. Each get call fetches one of each and hands them to
 * newInstance, which runs the constructor.
 */
package com.miratra.mdm.ui.screens.welcome;

import com.miratra.mdm.data.repository.SettingsRepository;
import com.miratra.mdm.routes.data.RouteRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class WelcomeViewModel_Factory implements Factory<WelcomeViewModel> {
  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<RouteRepository> routeRepositoryProvider;

  private WelcomeViewModel_Factory(Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<RouteRepository> routeRepositoryProvider) {
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.routeRepositoryProvider = routeRepositoryProvider;
  }

  @Override
  public WelcomeViewModel get() {
    // The providers are queried per request, not when the factory is made. The settings repository
    // comes first, matching the constructor's parameter order.
    return newInstance(settingsRepositoryProvider.get(), routeRepositoryProvider.get());
  }

  public static WelcomeViewModel_Factory create(
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<RouteRepository> routeRepositoryProvider) {
    return new WelcomeViewModel_Factory(settingsRepositoryProvider, routeRepositoryProvider);
  }

  public static WelcomeViewModel newInstance(SettingsRepository settingsRepository,
      RouteRepository routeRepository) {
    return new WelcomeViewModel(settingsRepository, routeRepository);
  }
}
