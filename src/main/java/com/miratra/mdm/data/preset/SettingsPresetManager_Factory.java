/*
 * Builds SettingsPresetManager instances for the dependency graph from fifteen collaborators,
 * among them settings and preference storage, the preset codec, DevicePolicyManager, app schedule
 * and restriction coordinators, blocked-app and system-update blockers, the firewall DAO, route
 * handling, website blocking and kiosk locking. create stores one provider per collaborator. get
 * resolves them all and passes them in a fixed order to newInstance, which calls the manager's
 * constructor. The same argument order runs through the fields, the constructor, create, get and
 * newInstance, so a dependency that is added or removed must be changed in all five places
 * together.
 */
package com.miratra.mdm.data.preset;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.miratra.mdm.appblocker.BlockedAppEnforcer;
import com.miratra.mdm.appblocker.SystemUpdateAppBlocker;
import com.miratra.mdm.appblocker.schedule.AppRestrictionCoordinator;
import com.miratra.mdm.appblocker.schedule.AppScheduleCoordinator;
import com.miratra.mdm.data.local.PreferencesManager;
import com.miratra.mdm.data.repository.SettingsRepository;
import com.miratra.mdm.dns.WebsiteBlockRepository;
import com.miratra.mdm.firewall.data.FirewallDao;
import com.miratra.mdm.kiosk.manager.KioskLockManager;
import com.miratra.mdm.routes.data.RouteRepository;
import com.miratra.mdm.routes.domain.EmbeddedRouteApplier;
import com.miratra.mdm.routes.domain.RouteNetworkApplier;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class SettingsPresetManager_Factory implements Factory<SettingsPresetManager> {
  // The fifteen providers are stored unresolved, so building this factory creates none of the
  // dependencies. They are asked for values only when get runs.
  private final Provider<Context> contextProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  private final Provider<SettingsPresetCodec> codecProvider;

  private final Provider<DevicePolicyManager> dpmProvider;

  private final Provider<AppScheduleCoordinator> appScheduleCoordinatorProvider;

  private final Provider<AppRestrictionCoordinator> appRestrictionCoordinatorProvider;

  private final Provider<BlockedAppEnforcer> blockedAppEnforcerProvider;

  private final Provider<SystemUpdateAppBlocker> systemUpdateAppBlockerProvider;

  private final Provider<FirewallDao> firewallDaoProvider;

  private final Provider<RouteRepository> routeRepositoryProvider;

  private final Provider<EmbeddedRouteApplier> embeddedRouteApplierProvider;

  private final Provider<RouteNetworkApplier> routeNetworkApplierProvider;

  private final Provider<WebsiteBlockRepository> websiteBlockRepositoryProvider;

  private final Provider<KioskLockManager> kioskLockManagerProvider;

  // Private, so instances come only from create.
  private SettingsPresetManager_Factory(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<SettingsPresetCodec> codecProvider, Provider<DevicePolicyManager> dpmProvider,
      Provider<AppScheduleCoordinator> appScheduleCoordinatorProvider,
      Provider<AppRestrictionCoordinator> appRestrictionCoordinatorProvider,
      Provider<BlockedAppEnforcer> blockedAppEnforcerProvider,
      Provider<SystemUpdateAppBlocker> systemUpdateAppBlockerProvider,
      Provider<FirewallDao> firewallDaoProvider,
      Provider<RouteRepository> routeRepositoryProvider,
      Provider<EmbeddedRouteApplier> embeddedRouteApplierProvider,
      Provider<RouteNetworkApplier> routeNetworkApplierProvider,
      Provider<WebsiteBlockRepository> websiteBlockRepositoryProvider,
      Provider<KioskLockManager> kioskLockManagerProvider) {
    this.contextProvider = contextProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
    this.codecProvider = codecProvider;
    this.dpmProvider = dpmProvider;
    this.appScheduleCoordinatorProvider = appScheduleCoordinatorProvider;
    this.appRestrictionCoordinatorProvider = appRestrictionCoordinatorProvider;
    this.blockedAppEnforcerProvider = blockedAppEnforcerProvider;
    this.systemUpdateAppBlockerProvider = systemUpdateAppBlockerProvider;
    this.firewallDaoProvider = firewallDaoProvider;
    this.routeRepositoryProvider = routeRepositoryProvider;
    this.embeddedRouteApplierProvider = embeddedRouteApplierProvider;
    this.routeNetworkApplierProvider = routeNetworkApplierProvider;
    this.websiteBlockRepositoryProvider = websiteBlockRepositoryProvider;
    this.kioskLockManagerProvider = kioskLockManagerProvider;
  }

  @Override
  public SettingsPresetManager get() {
    // Calls every provider in turn, in parameter order, and passes the values straight to
    // newInstance. Each call builds a new SettingsPresetManager. Whether the collaborators are
    // shared between calls depends on what each provider returns.
    return newInstance(contextProvider.get(), settingsRepositoryProvider.get(), preferencesManagerProvider.get(), codecProvider.get(), dpmProvider.get(), appScheduleCoordinatorProvider.get(), appRestrictionCoordinatorProvider.get(), blockedAppEnforcerProvider.get(), systemUpdateAppBlockerProvider.get(), firewallDaoProvider.get(), routeRepositoryProvider.get(), embeddedRouteApplierProvider.get(), routeNetworkApplierProvider.get(), websiteBlockRepositoryProvider.get(), kioskLockManagerProvider.get());
  }

  public static SettingsPresetManager_Factory create(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<SettingsPresetCodec> codecProvider, Provider<DevicePolicyManager> dpmProvider,
      Provider<AppScheduleCoordinator> appScheduleCoordinatorProvider,
      Provider<AppRestrictionCoordinator> appRestrictionCoordinatorProvider,
      Provider<BlockedAppEnforcer> blockedAppEnforcerProvider,
      Provider<SystemUpdateAppBlocker> systemUpdateAppBlockerProvider,
      Provider<FirewallDao> firewallDaoProvider,
      Provider<RouteRepository> routeRepositoryProvider,
      Provider<EmbeddedRouteApplier> embeddedRouteApplierProvider,
      Provider<RouteNetworkApplier> routeNetworkApplierProvider,
      Provider<WebsiteBlockRepository> websiteBlockRepositoryProvider,
      Provider<KioskLockManager> kioskLockManagerProvider) {
    // Passes the providers through unchanged, in the same order as the constructor's parameters.
    return new SettingsPresetManager_Factory(contextProvider, settingsRepositoryProvider, preferencesManagerProvider, codecProvider, dpmProvider, appScheduleCoordinatorProvider, appRestrictionCoordinatorProvider, blockedAppEnforcerProvider, systemUpdateAppBlockerProvider, firewallDaoProvider, routeRepositoryProvider, embeddedRouteApplierProvider, routeNetworkApplierProvider, websiteBlockRepositoryProvider, kioskLockManagerProvider);
  }

  // Constructs the manager directly from ready-made values without going through any provider. The
  // arguments are forwarded by position, in exactly the order the SettingsPresetManager
  // constructor takes them.
  public static SettingsPresetManager newInstance(Context context,
      SettingsRepository settingsRepository, PreferencesManager preferencesManager,
      SettingsPresetCodec codec, DevicePolicyManager dpm,
      AppScheduleCoordinator appScheduleCoordinator,
      AppRestrictionCoordinator appRestrictionCoordinator,
      BlockedAppEnforcer blockedAppEnforcer, SystemUpdateAppBlocker systemUpdateAppBlocker,
      FirewallDao firewallDao, RouteRepository routeRepository,
      EmbeddedRouteApplier embeddedRouteApplier, RouteNetworkApplier routeNetworkApplier,
      WebsiteBlockRepository websiteBlockRepository, KioskLockManager kioskLockManager) {
    return new SettingsPresetManager(context, settingsRepository, preferencesManager, codec, dpm, appScheduleCoordinator, appRestrictionCoordinator, blockedAppEnforcer, systemUpdateAppBlocker, firewallDao, routeRepository, embeddedRouteApplier, routeNetworkApplier, websiteBlockRepository, kioskLockManager);
  }
}
