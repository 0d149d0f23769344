/*
 * Supplies AppScheduleViewModel objects with six dependencies: a Context, a SettingsRepository, a
 * PasswordManager, a MiniStoreAccessGate, an AppScheduleRepository and an AppScheduleCoordinator.
 * create captures the six providers, and get() resolves each one in that order and passes the
 * values to newInstance, which calls the view model constructor. The repository and coordinator
 * are the same types built by the factories in the schedule package. As a result, the view model
 * sits at the top of a chain where the schedule coordinator depends on a restriction coordinator,
 * which depends on a DevicePolicyManager.
 */
package com.miratra.mdm.appblocker.schedule.ui;

import android.content.Context;

import com.miratra.mdm.appblocker.schedule.AppScheduleCoordinator;
import com.miratra.mdm.appblocker.schedule.AppScheduleRepository;
import com.miratra.mdm.data.repository.SettingsRepository;
import com.miratra.mdm.ministore.domain.MiniStoreAccessGate;
import com.miratra.mdm.security.PasswordManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppScheduleViewModel_Factory implements Factory<AppScheduleViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<PasswordManager> passwordManagerProvider;

  private final Provider<MiniStoreAccessGate> accessGateProvider;

  private final Provider<AppScheduleRepository> repositoryProvider;

  private final Provider<AppScheduleCoordinator> coordinatorProvider;

  /**
   * Storing Provider references instead of resolved values defers creating every dependency until
   * a view model is actually requested.
   */
  private AppScheduleViewModel_Factory(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<PasswordManager> passwordManagerProvider,
      Provider<MiniStoreAccessGate> accessGateProvider,
      Provider<AppScheduleRepository> repositoryProvider,
      Provider<AppScheduleCoordinator> coordinatorProvider) {
    this.contextProvider = contextProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.passwordManagerProvider = passwordManagerProvider;
    this.accessGateProvider = accessGateProvider;
    this.repositoryProvider = repositoryProvider;
    this.coordinatorProvider = coordinatorProvider;
  }

  @Override
  public AppScheduleViewModel get() {
    // Arguments are evaluated left to right, so the Context is resolved first. If any provider
    // throws, the later providers are never asked and no view model is built.
    return newInstance(contextProvider.get(), settingsRepositoryProvider.get(), passwordManagerProvider.get(), accessGateProvider.get(), repositoryProvider.get(), coordinatorProvider.get());
  }

  public static AppScheduleViewModel_Factory create(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<PasswordManager> passwordManagerProvider,
      Provider<MiniStoreAccessGate> accessGateProvider,
      Provider<AppScheduleRepository> repositoryProvider,
      Provider<AppScheduleCoordinator> coordinatorProvider) {
    return new AppScheduleViewModel_Factory(contextProvider, settingsRepositoryProvider, passwordManagerProvider, accessGateProvider, repositoryProvider, coordinatorProvider);
  }

  /**
   * Applies no checks of its own, so whatever values a caller passes, including null, reach the
   * view model constructor unchanged.
   */
  public static AppScheduleViewModel newInstance(Context context,
      SettingsRepository settingsRepository, PasswordManager passwordManager,
      MiniStoreAccessGate accessGate, AppScheduleRepository repository,
      AppScheduleCoordinator coordinator) {
    return new AppScheduleViewModel(context, settingsRepository, passwordManager, accessGate, repository, coordinator);
  }
}
