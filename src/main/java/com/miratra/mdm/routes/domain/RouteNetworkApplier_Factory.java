/*
 * Supplies RouteNetworkApplier objects for Dagger from five dependencies: a Context,
 * DevicePolicyManager, SettingsRepository, RouteRepository and RouteSiteRestriction. It follows
 * the same route as the embedded applier's factory, get() resolving every provider and newInstance
 * calling the constructor, but it takes no PreferencesManager. The applier can still reach
 * preferences through the RouteSiteRestriction it is given.
 */
package com.miratra.mdm.routes.domain;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.miratra.mdm.data.repository.SettingsRepository;
import com.miratra.mdm.routes.data.RouteRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RouteNetworkApplier_Factory implements Factory<RouteNetworkApplier> {
  private final Provider<Context> contextProvider;

  private final Provider<DevicePolicyManager> devicePolicyManagerProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<RouteRepository> routeRepositoryProvider;

  /**
   * RouteSiteRestriction is built from a RouteRepository as well, so the applier may see route
   * data through two objects that are not necessarily the same instance.
   */
  private final Provider<RouteSiteRestriction> siteRestrictionProvider;

  private RouteNetworkApplier_Factory(Provider<Context> contextProvider,
      Provider<DevicePolicyManager> devicePolicyManagerProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<RouteRepository> routeRepositoryProvider,
      Provider<RouteSiteRestriction> siteRestrictionProvider) {
    this.contextProvider = contextProvider;
    this.devicePolicyManagerProvider = devicePolicyManagerProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.routeRepositoryProvider = routeRepositoryProvider;
    this.siteRestrictionProvider = siteRestrictionProvider;
  }

  @Override
  public RouteNetworkApplier get() {
    // Each call resolves all five providers and constructs a new applier; the argument order must
    // match the constructor's.
    return newInstance(contextProvider.get(), devicePolicyManagerProvider.get(), settingsRepositoryProvider.get(), routeRepositoryProvider.get(), siteRestrictionProvider.get());
  }

  public static RouteNetworkApplier_Factory create(Provider<Context> contextProvider,
      Provider<DevicePolicyManager> devicePolicyManagerProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<RouteRepository> routeRepositoryProvider,
      Provider<RouteSiteRestriction> siteRestrictionProvider) {
    return new RouteNetworkApplier_Factory(contextProvider, devicePolicyManagerProvider, settingsRepositoryProvider, routeRepositoryProvider, siteRestrictionProvider);
  }

  /**
   * Static path for callers holding all five objects; it uses no providers.
   */
  public static RouteNetworkApplier newInstance(Context context,
      DevicePolicyManager devicePolicyManager, SettingsRepository settingsRepository,
      RouteRepository routeRepository, RouteSiteRestriction siteRestriction) {
    return new RouteNetworkApplier(context, devicePolicyManager, settingsRepository, routeRepository, siteRestriction);
  }
}
