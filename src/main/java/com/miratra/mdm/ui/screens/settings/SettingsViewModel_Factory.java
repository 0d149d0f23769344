/*
 * Builds SettingsViewModel instances for the Dagger graph from seventeen dependencies. create
 * stores seventeen providers in a factory. Each get pulls one value from every provider and passes
 * them by position to newInstance, which calls the view model constructor. Because the constructor
 * is private, create is the only way to obtain a factory. The constructor, create and newInstance
 * share one parameter order, and the calls in get and newInstance depend on it. Adding or removing
 * a dependency means editing the field list, all three parameter lists and both argument lists
 * together.
 */
package com.miratra.mdm.ui.screens.settings;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.miratra.mdm.appblocker.SystemUpdateAppBlocker;
import com.miratra.mdm.appblocker.schedule.AppRestrictionCoordinator;
import com.miratra.mdm.appblocker.schedule.AppScheduleCoordinator;
import com.miratra.mdm.data.local.PreferencesManager;
import com.miratra.mdm.data.preset.SettingsPresetCodec;
import com.miratra.mdm.data.preset.SettingsPresetManager;
import com.miratra.mdm.data.repository.SettingsRepository;
import com.miratra.mdm.features.registry.ProtectionStateReconciler;
import com.miratra.mdm.mastercode.MasterCodeManager;
import com.miratra.mdm.ministore.data.MiniStorePreferences;
import com.miratra.mdm.removal.RemovalPolicyManager;
import com.miratra.mdm.security.ManagementSessionGuard;
import com.miratra.mdm.security.PasswordManager;
import com.miratra.mdm.security.SelfUninstallGuard;
import com.miratra.mdm.utils.update.ManualPackageInstaller;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  /**
   * Providers are kept rather than values, so each get asks for its dependencies at that moment;
   * all seventeen fields are final and are set only by the constructor.
   */
  private final Provider<Context> contextProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<PasswordManager> passwordManagerProvider;

  private final Provider<MiniStorePreferences> miniStorePreferencesProvider;

  /**
   * Supplies the DevicePolicyManager passed as the fifth argument, named dpm throughout get and
   * newInstance.
   */
  private final Provider<DevicePolicyManager> dpmProvider;

  private final Provider<SelfUninstallGuard> selfUninstallGuardProvider;

  /**
   * Supplies the SelfUninstallGuard passed sixth, between dpm and the preset manager.
   */
  private final Provider<SettingsPresetManager> settingsPresetManagerProvider;

  private final Provider<ManualPackageInstaller> manualPackageInstallerProvider;

  /**
   * The preset codec sits ninth, after the manual package installer, while the preset manager is
   * seventh; keep that order when changing the argument lists.
   */
  private final Provider<SettingsPresetCodec> settingsPresetCodecProvider;

  private final Provider<AppScheduleCoordinator> appScheduleCoordinatorProvider;

  /**
   * Supplies the AppRestrictionCoordinator, the eleventh argument, which newInstance binds under
   * the name restrictionCoordinator.
   */
  private final Provider<AppRestrictionCoordinator> restrictionCoordinatorProvider;

  private final Provider<RemovalPolicyManager> removalPolicyManagerProvider;

  private final Provider<ProtectionStateReconciler> protectionStateReconcilerProvider;

  private final Provider<MasterCodeManager> masterCodeManagerProvider;

  /**
   * Supplies the ManagementSessionGuard, the fifteenth argument, just before the system-update app
   * blocker.
   */
  private final Provider<ManagementSessionGuard> managementSessionGuardProvider;

  private final Provider<SystemUpdateAppBlocker> systemUpdateAppBlockerProvider;

  /**
   * Supplies the PreferencesManager, the last of the seventeen arguments.
   */
  private final Provider<PreferencesManager> preferencesManagerProvider;

  /**
   * Reached only through create. It copies each provider into the field of the same name without a
   * null check, so a null provider only shows up when get calls it.
   */
  private SettingsViewModel_Factory(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<PasswordManager> passwordManagerProvider,
      Provider<MiniStorePreferences> miniStorePreferencesProvider,
      Provider<DevicePolicyManager> dpmProvider,
      Provider<SelfUninstallGuard> selfUninstallGuardProvider,
      Provider<SettingsPresetManager> settingsPresetManagerProvider,
      Provider<ManualPackageInstaller> manualPackageInstallerProvider,
      Provider<SettingsPresetCodec> settingsPresetCodecProvider,
      Provider<AppScheduleCoordinator> appScheduleCoordinatorProvider,
      Provider<AppRestrictionCoordinator> restrictionCoordinatorProvider,
      Provider<RemovalPolicyManager> removalPolicyManagerProvider,
      Provider<ProtectionStateReconciler> protectionStateReconcilerProvider,
      Provider<MasterCodeManager> masterCodeManagerProvider,
      Provider<ManagementSessionGuard> managementSessionGuardProvider,
      Provider<SystemUpdateAppBlocker> systemUpdateAppBlockerProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    this.contextProvider = contextProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.passwordManagerProvider = passwordManagerProvider;
    this.miniStorePreferencesProvider = miniStorePreferencesProvider;
    this.dpmProvider = dpmProvider;
    this.selfUninstallGuardProvider = selfUninstallGuardProvider;
    this.settingsPresetManagerProvider = settingsPresetManagerProvider;
    this.manualPackageInstallerProvider = manualPackageInstallerProvider;
    this.settingsPresetCodecProvider = settingsPresetCodecProvider;
    this.appScheduleCoordinatorProvider = appScheduleCoordinatorProvider;
    this.restrictionCoordinatorProvider = restrictionCoordinatorProvider;
    this.removalPolicyManagerProvider = removalPolicyManagerProvider;
    this.protectionStateReconcilerProvider = protectionStateReconcilerProvider;
    this.masterCodeManagerProvider = masterCodeManagerProvider;
    this.managementSessionGuardProvider = managementSessionGuardProvider;
    this.systemUpdateAppBlockerProvider = systemUpdateAppBlockerProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Calls get on every provider once, from contextProvider through preferencesManagerProvider,
    // before the constructor runs. If any provider throws, no view model is built and the later
    // providers are not asked. Whether each dependency is shared or fresh is set by its binding,
    // not here.
    return newInstance(contextProvider.get(), settingsRepositoryProvider.get(), passwordManagerProvider.get(), miniStorePreferencesProvider.get(), dpmProvider.get(), selfUninstallGuardProvider.get(), settingsPresetManagerProvider.get(), manualPackageInstallerProvider.get(), settingsPresetCodecProvider.get(), appScheduleCoordinatorProvider.get(), restrictionCoordinatorProvider.get(), removalPolicyManagerProvider.get(), protectionStateReconcilerProvider.get(), masterCodeManagerProvider.get(), managementSessionGuardProvider.get(), systemUpdateAppBlockerProvider.get(), preferencesManagerProvider.get());
  }

  /**
   * Static entry point the graph uses to obtain this factory; each call returns a new factory over
   * the given providers.
   */
  public static SettingsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<PasswordManager> passwordManagerProvider,
      Provider<MiniStorePreferences> miniStorePreferencesProvider,
      Provider<DevicePolicyManager> dpmProvider,
      Provider<SelfUninstallGuard> selfUninstallGuardProvider,
      Provider<SettingsPresetManager> settingsPresetManagerProvider,
      Provider<ManualPackageInstaller> manualPackageInstallerProvider,
      Provider<SettingsPresetCodec> settingsPresetCodecProvider,
      Provider<AppScheduleCoordinator> appScheduleCoordinatorProvider,
      Provider<AppRestrictionCoordinator> restrictionCoordinatorProvider,
      Provider<RemovalPolicyManager> removalPolicyManagerProvider,
      Provider<ProtectionStateReconciler> protectionStateReconcilerProvider,
      Provider<MasterCodeManager> masterCodeManagerProvider,
      Provider<ManagementSessionGuard> managementSessionGuardProvider,
      Provider<SystemUpdateAppBlocker> systemUpdateAppBlockerProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    return new SettingsViewModel_Factory(contextProvider, settingsRepositoryProvider, passwordManagerProvider, miniStorePreferencesProvider, dpmProvider, selfUninstallGuardProvider, settingsPresetManagerProvider, manualPackageInstallerProvider, settingsPresetCodecProvider, appScheduleCoordinatorProvider, restrictionCoordinatorProvider, removalPolicyManagerProvider, protectionStateReconcilerProvider, masterCodeManagerProvider, managementSessionGuardProvider, systemUpdateAppBlockerProvider, preferencesManagerProvider);
  }

  /**
   * Builds the view model directly from ready values with no provider lookup, so callers can skip
   * Dagger; the arguments go to the SettingsViewModel constructor in the same order.
   */
  public static SettingsViewModel newInstance(Context context, SettingsRepository settingsRepository,
      PasswordManager passwordManager, MiniStorePreferences miniStorePreferences,
      DevicePolicyManager dpm, SelfUninstallGuard selfUninstallGuard,
      SettingsPresetManager settingsPresetManager, ManualPackageInstaller manualPackageInstaller,
      SettingsPresetCodec settingsPresetCodec, AppScheduleCoordinator appScheduleCoordinator,
      AppRestrictionCoordinator restrictionCoordinator, RemovalPolicyManager removalPolicyManager,
      ProtectionStateReconciler protectionStateReconciler, MasterCodeManager masterCodeManager,
      ManagementSessionGuard managementSessionGuard, SystemUpdateAppBlocker systemUpdateAppBlocker,
      PreferencesManager preferencesManager) {
    return new SettingsViewModel(context, settingsRepository, passwordManager, miniStorePreferences, dpm, selfUninstallGuard, settingsPresetManager, manualPackageInstaller, settingsPresetCodec, appScheduleCoordinator, restrictionCoordinator, removalPolicyManager, protectionStateReconciler, masterCodeManager, managementSessionGuard, systemUpdateAppBlocker, preferencesManager);
  }
}
