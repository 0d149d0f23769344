/*
 * Builds DashboardViewModel instances for dependency injection from thirteen providers, one for
 * each constructor argument. A caller gets the factory through create, which only stores the
 * providers and does not resolve any of them. Each get call takes one value from every provider
 * and hands them to newInstance, which calls the view model constructor directly, so every get
 * returns a distinct DashboardViewModel. The providers are the only state and never change after
 * construction. Because newInstance is static, code that already holds the thirteen objects can
 * build a view model without any providers.
 */
package com.miratra.mdm.ui.screens.dashboard;

import android.content.Context;

import com.miratra.mdm.appblocker.schedule.AppRestrictionCoordinator;
import com.miratra.mdm.data.local.PreferencesManager;
import com.miratra.mdm.data.repository.SettingsRepository;
import com.miratra.mdm.features.registry.ProtectionStateReconciler;
import com.miratra.mdm.kiosk.manager.KioskLockManager;
import com.miratra.mdm.ministore.data.PendingUpdatesIndicator;
import com.miratra.mdm.ministore.domain.MiniStoreAccessGate;
import com.miratra.mdm.ministore.install.MiniStoreUpdateRunner;
import com.miratra.mdm.security.PasswordManager;
import com.miratra.mdm.security.SelfUninstallGuard;
import com.miratra.mdm.utils.update.ManualPackageInstaller;
import com.miratra.mdm.utils.update.UpdateManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DashboardViewModel_Factory implements Factory<DashboardViewModel> {
  /**
   * Each field holds the provider for one constructor argument, and the fields are declared in the
   * same order that get passes the resolved values to newInstance.
   */
  private final Provider<Context> contextProvider;

  private final Provider<PasswordManager> passwordManagerProvider;

  private final Provider<ManualPackageInstaller> manualPackageInstallerProvider;

  private final Provider<UpdateManager> updateManagerProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<SelfUninstallGuard> selfUninstallGuardProvider;

  private final Provider<MiniStoreAccessGate> accessGateProvider;

  private final Provider<ProtectionStateReconciler> protectionStateReconcilerProvider;

  private final Provider<MiniStoreUpdateRunner> updateRunnerProvider;

  private final Provider<KioskLockManager> kioskLockManagerProvider;

  private final Provider<AppRestrictionCoordinator> restrictionCoordinatorProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  private final Provider<PendingUpdatesIndicator> pendingUpdatesIndicatorProvider;

  /**
   * The constructor is private, so instances come only from create. It copies references and calls
   * no provider, so building the factory does no dependency work.
   */
  private DashboardViewModel_Factory(Provider<Context> contextProvider,
      Provider<PasswordManager> passwordManagerProvider,
      Provider<ManualPackageInstaller> manualPackageInstallerProvider,
      Provider<UpdateManager> updateManagerProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<SelfUninstallGuard> selfUninstallGuardProvider,
      Provider<MiniStoreAccessGate> accessGateProvider,
      Provider<ProtectionStateReconciler> protectionStateReconcilerProvider,
      Provider<MiniStoreUpdateRunner> updateRunnerProvider,
      Provider<KioskLockManager> kioskLockManagerProvider,
      Provider<AppRestrictionCoordinator> restrictionCoordinatorProvider,
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<PendingUpdatesIndicator> pendingUpdatesIndicatorProvider) {
    this.contextProvider = contextProvider;
    this.passwordManagerProvider = passwordManagerProvider;
    this.manualPackageInstallerProvider = manualPackageInstallerProvider;
    this.updateManagerProvider = updateManagerProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.selfUninstallGuardProvider = selfUninstallGuardProvider;
    this.accessGateProvider = accessGateProvider;
    this.protectionStateReconcilerProvider = protectionStateReconcilerProvider;
    this.updateRunnerProvider = updateRunnerProvider;
    this.kioskLockManagerProvider = kioskLockManagerProvider;
    this.restrictionCoordinatorProvider = restrictionCoordinatorProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
    this.pendingUpdatesIndicatorProvider = pendingUpdatesIndicatorProvider;
  }

  /**
   * Resolves all thirteen providers from left to right on every call, from contextProvider through
   * pendingUpdatesIndicatorProvider. Each provider decides whether it returns a shared or a fresh
   * object, but the view model itself is new each time. If any provider throws, the exception
   * propagates, the providers after it are not called, and no view model is built.
   */
  @Override
  public DashboardViewModel get() {
    return newInstance(contextProvider.get(), passwordManagerProvider.get(), manualPackageInstallerProvider.get(), updateManagerProvider.get(), settingsRepositoryProvider.get(), selfUninstallGuardProvider.get(), accessGateProvider.get(), protectionStateReconcilerProvider.get(), updateRunnerProvider.get(), kioskLockManagerProvider.get(), restrictionCoordinatorProvider.get(), preferencesManagerProvider.get(), pendingUpdatesIndicatorProvider.get());
  }

  /**
   * Takes the providers in the same order as the constructor and newInstance. All thirteen
   * parameter types differ, so passing two providers in swapped positions fails to compile instead
   * of wiring the wrong dependency.
   */
  public static DashboardViewModel_Factory create(Provider<Context> contextProvider,
      Provider<PasswordManager> passwordManagerProvider,
      Provider<ManualPackageInstaller> manualPackageInstallerProvider,
      Provider<UpdateManager> updateManagerProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<SelfUninstallGuard> selfUninstallGuardProvider,
      Provider<MiniStoreAccessGate> accessGateProvider,
      Provider<ProtectionStateReconciler> protectionStateReconcilerProvider,
      Provider<MiniStoreUpdateRunner> updateRunnerProvider,
      Provider<KioskLockManager> kioskLockManagerProvider,
      Provider<AppRestrictionCoordinator> restrictionCoordinatorProvider,
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<PendingUpdatesIndicator> pendingUpdatesIndicatorProvider) {
    return new DashboardViewModel_Factory(contextProvider, passwordManagerProvider, manualPackageInstallerProvider, updateManagerProvider, settingsRepositoryProvider, selfUninstallGuardProvider, accessGateProvider, protectionStateReconcilerProvider, updateRunnerProvider, kioskLockManagerProvider, restrictionCoordinatorProvider, preferencesManagerProvider, pendingUpdatesIndicatorProvider);
  }

  /**
   * Builds the view model straight from objects that are already resolved, with no provider
   * lookup. No null checks are made here, so a null argument reaches the DashboardViewModel
   * constructor unchanged.
   */
  public static DashboardViewModel newInstance(Context context, PasswordManager passwordManager,
      ManualPackageInstaller manualPackageInstaller, UpdateManager updateManager,
      SettingsRepository settingsRepository, SelfUninstallGuard selfUninstallGuard,
      MiniStoreAccessGate accessGate, ProtectionStateReconciler protectionStateReconciler,
      MiniStoreUpdateRunner updateRunner, KioskLockManager kioskLockManager,
      AppRestrictionCoordinator restrictionCoordinator, PreferencesManager preferencesManager,
      PendingUpdatesIndicator pendingUpdatesIndicator) {
    return new DashboardViewModel(context, passwordManager, manualPackageInstaller, updateManager, settingsRepository, selfUninstallGuard, accessGate, protectionStateReconciler, updateRunner, kioskLockManager, restrictionCoordinator, preferencesManager, pendingUpdatesIndicator);
  }
}
