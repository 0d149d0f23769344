/*
 * Builds AppBlockerViewModel objects from eight providers: the Android context, the settings
 * store, the device policy manager, the password manager, the mini store gate and package
 * operator, the restriction coordinator and the blocked app enforcer. `create` only records the
 * providers. Each `get` resolves all eight and passes them to `newInstance`, which calls the view
 * model's constructor.
 */
package com.miratra.mdm.appblocker;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.miratra.mdm.appblocker.schedule.AppRestrictionCoordinator;
import com.miratra.mdm.data.repository.SettingsRepository;
import com.miratra.mdm.ministore.domain.MiniStoreAccessGate;
import com.miratra.mdm.ministore.install.MiniStorePackageOperator;
import com.miratra.mdm.security.PasswordManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class AppBlockerViewModel_Factory implements Factory<AppBlockerViewModel> {
  // Providers are kept rather than resolved values, so every get() sees whatever the providers
  // hand out at that moment.
  private final Provider<Context> contextProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<DevicePolicyManager> dpmProvider;

  private final Provider<PasswordManager> passwordManagerProvider;

  private final Provider<MiniStoreAccessGate> accessGateProvider;

  private final Provider<MiniStorePackageOperator> packageOperatorProvider;

  private final Provider<AppRestrictionCoordinator> restrictionCoordinatorProvider;

  private final Provider<BlockedAppEnforcer> blockedAppEnforcerProvider;

  // Private; create is the only way to obtain this factory.
  private AppBlockerViewModel_Factory(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<DevicePolicyManager> dpmProvider, Provider<PasswordManager> passwordManagerProvider,
      Provider<MiniStoreAccessGate> accessGateProvider,
      Provider<MiniStorePackageOperator> packageOperatorProvider,
      Provider<AppRestrictionCoordinator> restrictionCoordinatorProvider,
      Provider<BlockedAppEnforcer> blockedAppEnforcerProvider) {
    this.contextProvider = contextProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.dpmProvider = dpmProvider;
    this.passwordManagerProvider = passwordManagerProvider;
    this.accessGateProvider = accessGateProvider;
    this.packageOperatorProvider = packageOperatorProvider;
    this.restrictionCoordinatorProvider = restrictionCoordinatorProvider;
    this.blockedAppEnforcerProvider = blockedAppEnforcerProvider;
  }

  // Every call builds a new view model, because newInstance always uses new. No instance is cached
  // here, so any sharing must come from the caller or from the providers' own scoping.
  @Override
  public AppBlockerViewModel get() {
    return newInstance(contextProvider.get(), settingsRepositoryProvider.get(), dpmProvider.get(), passwordManagerProvider.get(), accessGateProvider.get(), packageOperatorProvider.get(), restrictionCoordinatorProvider.get(), blockedAppEnforcerProvider.get());
  }

  // Does not call any provider, so dependency construction is deferred until get().
  public static AppBlockerViewModel_Factory create(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<DevicePolicyManager> dpmProvider, Provider<PasswordManager> passwordManagerProvider,
      Provider<MiniStoreAccessGate> accessGateProvider,
      Provider<MiniStorePackageOperator> packageOperatorProvider,
      Provider<AppRestrictionCoordinator> restrictionCoordinatorProvider,
      Provider<BlockedAppEnforcer> blockedAppEnforcerProvider) {
    return new AppBlockerViewModel_Factory(contextProvider, settingsRepositoryProvider, dpmProvider, passwordManagerProvider, accessGateProvider, packageOperatorProvider, restrictionCoordinatorProvider, blockedAppEnforcerProvider);
  }

  // Lets callers that already hold the eight dependencies build the view model without providers.
  // Arguments are forwarded in the same order the constructor declares them, so the two signatures
  // must change together.
  public static AppBlockerViewModel newInstance(Context context,
      SettingsRepository settingsRepository, DevicePolicyManager dpm,
      PasswordManager passwordManager, MiniStoreAccessGate accessGate,
      MiniStorePackageOperator packageOperator,
      AppRestrictionCoordinator restrictionCoordinator, BlockedAppEnforcer blockedAppEnforcer) {
    return new AppBlockerViewModel(context, settingsRepository, dpm, passwordManager, accessGate, packageOperator, restrictionCoordinator, blockedAppEnforcer);
  }
}
