/*
 * Builds AppNavigationViewModel objects from providers of its six constructor dependencies. create
 * wraps the providers, and each get call resolves all six and passes them to newInstance, which
 * calls the constructor. A caller that already holds the dependencies can use newInstance
 * directly. The factory stores only providers and newInstance always constructs, so every get
 * returns a new view model.
 */
package com.miratra.mdm.ui.navigation;

import android.content.Context;

import com.miratra.mdm.data.repository.SettingsRepository;
import com.miratra.mdm.provisioning.adb.AccountGateRecoveryStore;
import com.miratra.mdm.removal.RemovalPolicyManager;
import com.miratra.mdm.routes.data.RouteRepository;
import com.miratra.mdm.security.ManagementSessionGuard;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppNavigationViewModel_Factory implements Factory<AppNavigationViewModel> {
  /**
   * Context comes through a provider like the other dependencies, so which Context the view model
   * receives is decided by that provider's binding, not here.
   */
  private final Provider<Context> contextProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<RemovalPolicyManager> removalPolicyManagerProvider;

  private final Provider<AccountGateRecoveryStore> accountGateRecoveryStoreProvider;

  private final Provider<RouteRepository> routeRepositoryProvider;

  private final Provider<ManagementSessionGuard> managementSessionGuardProvider;

  /**
   * Private, so factories come only through create. It stores the providers without resolving them
   * or checking them for null.
   */
  private AppNavigationViewModel_Factory(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<RemovalPolicyManager> removalPolicyManagerProvider,
      Provider<AccountGateRecoveryStore> accountGateRecoveryStoreProvider,
      Provider<RouteRepository> routeRepositoryProvider,
      Provider<ManagementSessionGuard> managementSessionGuardProvider) {
    this.contextProvider = contextProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.removalPolicyManagerProvider = removalPolicyManagerProvider;
    this.accountGateRecoveryStoreProvider = accountGateRecoveryStoreProvider;
    this.routeRepositoryProvider = routeRepositoryProvider;
    this.managementSessionGuardProvider = managementSessionGuardProvider;
  }

  /**
   * Arguments are evaluated left to right, so the providers are asked in declaration order. If one
   * throws, the providers before it have already been resolved but no view model is built.
   */
  @Override
  public AppNavigationViewModel get() {
    return newInstance(contextProvider.get(), settingsRepositoryProvider.get(), removalPolicyManagerProvider.get(), accountGateRecoveryStoreProvider.get(), routeRepositoryProvider.get(), managementSessionGuardProvider.get());
  }

  /**
   * Keeps no cache, so each call returns a separate factory over the same providers.
   */
  public static AppNavigationViewModel_Factory create(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<RemovalPolicyManager> removalPolicyManagerProvider,
      Provider<AccountGateRecoveryStore> accountGateRecoveryStoreProvider,
      Provider<RouteRepository> routeRepositoryProvider,
      Provider<ManagementSessionGuard> managementSessionGuardProvider) {
    return new AppNavigationViewModel_Factory(contextProvider, settingsRepositoryProvider, removalPolicyManagerProvider, accountGateRecoveryStoreProvider, routeRepositoryProvider, managementSessionGuardProvider);
  }

  /**
   * The parameter order mirrors the view model constructor. This is the only place in this file
   * where that constructor is called.
   */
  public static AppNavigationViewModel newInstance(Context context,
      SettingsRepository settingsRepository, RemovalPolicyManager removalPolicyManager,
      AccountGateRecoveryStore accountGateRecoveryStore, RouteRepository routeRepository,
      ManagementSessionGuard managementSessionGuard) {
    return new AppNavigationViewModel(context, settingsRepository, removalPolicyManager, accountGateRecoveryStore, routeRepository, managementSessionGuard);
  }
}
