/*
 * Assembles PolicyIntegrityBootTask objects from ten providers. They cover settings, kiosk
 * locking, a self-uninstall guard, the app restriction coordinator, blocked-app enforcement,
 * system-update app blocking, and repair helpers for Play Store blocking, the WebView provider and
 * FRP accounts. create captures the providers without resolving them, and get() resolves all ten
 * and hands the values to newInstance, which calls the task constructor. Because resolution
 * happens only inside get(), building this factory creates none of these dependencies. A failure
 * in any one of them surfaces when a task is requested, not when the factory is made.
 */
package com.miratra.mdm.boot.impl;

import android.content.Context;

import com.miratra.mdm.appblocker.BlockedAppEnforcer;
import com.miratra.mdm.appblocker.SystemUpdateAppBlocker;
import com.miratra.mdm.appblocker.schedule.AppRestrictionCoordinator;
import com.miratra.mdm.data.repository.SettingsRepository;
import com.miratra.mdm.features.impl.FrpAccountsRepair;
import com.miratra.mdm.features.impl.PlayStoreBlockRepair;
import com.miratra.mdm.features.impl.WebViewProviderReleaseRepair;
import com.miratra.mdm.kiosk.manager.KioskLockManager;
import com.miratra.mdm.security.SelfUninstallGuard;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PolicyIntegrityBootTask_Factory implements Factory<PolicyIntegrityBootTask> {
  private final Provider<Context> contextProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<KioskLockManager> kioskLockManagerProvider;

  private final Provider<SelfUninstallGuard> selfUninstallGuardProvider;

  /**
   * Any AppRestrictionCoordinator is constructed with a DevicePolicyManager, so resolving this
   * provider brings device policy access into the boot task.
   */
  private final Provider<AppRestrictionCoordinator> restrictionCoordinatorProvider;

  private final Provider<BlockedAppEnforcer> blockedAppEnforcerProvider;

  private final Provider<SystemUpdateAppBlocker> systemUpdateAppBlockerProvider;

  private final Provider<PlayStoreBlockRepair> playStoreBlockRepairProvider;

  private final Provider<WebViewProviderReleaseRepair> webViewProviderReleaseRepairProvider;

  private final Provider<FrpAccountsRepair> frpAccountsRepairProvider;

  /**
   * The constructor is private, so create is the only entry point. The ten parameters keep one
   * order across the constructor, create, get and newInstance, and that order must match the
   * PolicyIntegrityBootTask constructor.
   */
  private PolicyIntegrityBootTask_Factory(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<KioskLockManager> kioskLockManagerProvider,
      Provider<SelfUninstallGuard> selfUninstallGuardProvider,
      Provider<AppRestrictionCoordinator> restrictionCoordinatorProvider,
      Provider<BlockedAppEnforcer> blockedAppEnforcerProvider,
      Provider<SystemUpdateAppBlocker> systemUpdateAppBlockerProvider,
      Provider<PlayStoreBlockRepair> playStoreBlockRepairProvider,
      Provider<WebViewProviderReleaseRepair> webViewProviderReleaseRepairProvider,
      Provider<FrpAccountsRepair> frpAccountsRepairProvider) {
    this.contextProvider = contextProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.kioskLockManagerProvider = kioskLockManagerProvider;
    this.selfUninstallGuardProvider = selfUninstallGuardProvider;
    this.restrictionCoordinatorProvider = restrictionCoordinatorProvider;
    this.blockedAppEnforcerProvider = blockedAppEnforcerProvider;
    this.systemUpdateAppBlockerProvider = systemUpdateAppBlockerProvider;
    this.playStoreBlockRepairProvider = playStoreBlockRepairProvider;
    this.webViewProviderReleaseRepairProvider = webViewProviderReleaseRepairProvider;
    this.frpAccountsRepairProvider = frpAccountsRepairProvider;
  }

  @Override
  public PolicyIntegrityBootTask get() {
    // Java evaluates these arguments left to right, so the Context provider is asked first and the
    // FRP accounts repair provider last. A provider that throws stops the remaining ones from
    // being resolved, and no task is built. If several dependencies share costly setup, the
    // earliest provider in this list pays for it.
    return newInstance(contextProvider.get(), settingsRepositoryProvider.get(), kioskLockManagerProvider.get(), selfUninstallGuardProvider.get(), restrictionCoordinatorProvider.get(), blockedAppEnforcerProvider.get(), systemUpdateAppBlockerProvider.get(), playStoreBlockRepairProvider.get(), webViewProviderReleaseRepairProvider.get(), frpAccountsRepairProvider.get());
  }

  public static PolicyIntegrityBootTask_Factory create(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<KioskLockManager> kioskLockManagerProvider,
      Provider<SelfUninstallGuard> selfUninstallGuardProvider,
      Provider<AppRestrictionCoordinator> restrictionCoordinatorProvider,
      Provider<BlockedAppEnforcer> blockedAppEnforcerProvider,
      Provider<SystemUpdateAppBlocker> systemUpdateAppBlockerProvider,
      Provider<PlayStoreBlockRepair> playStoreBlockRepairProvider,
      Provider<WebViewProviderReleaseRepair> webViewProviderReleaseRepairProvider,
      Provider<FrpAccountsRepair> frpAccountsRepairProvider) {
    return new PolicyIntegrityBootTask_Factory(contextProvider, settingsRepositoryProvider, kioskLockManagerProvider, selfUninstallGuardProvider, restrictionCoordinatorProvider, blockedAppEnforcerProvider, systemUpdateAppBlockerProvider, playStoreBlockRepairProvider, webViewProviderReleaseRepairProvider, frpAccountsRepairProvider);
  }

  /**
   * Direct construction path for callers holding resolved dependencies. It applies no checks, so
   * any null argument goes straight to the task constructor.
   */
  public static PolicyIntegrityBootTask newInstance(Context context,
      SettingsRepository settingsRepository, KioskLockManager kioskLockManager,
      SelfUninstallGuard selfUninstallGuard, AppRestrictionCoordinator restrictionCoordinator,
      BlockedAppEnforcer blockedAppEnforcer, SystemUpdateAppBlocker systemUpdateAppBlocker,
      PlayStoreBlockRepair playStoreBlockRepair,
      WebViewProviderReleaseRepair webViewProviderReleaseRepair,
      FrpAccountsRepair frpAccountsRepair) {
    return new PolicyIntegrityBootTask(context, settingsRepository, kioskLockManager, selfUninstallGuard, restrictionCoordinator, blockedAppEnforcer, systemUpdateAppBlocker, playStoreBlockRepair, webViewProviderReleaseRepair, frpAccountsRepair);
  }
}
