/*
 * Creates RouteSiteRestriction objects for Dagger from six dependencies: a Context,
 * DevicePolicyManager, SettingsRepository, FirewallPolicyRepository, RouteRepository and
 * PreferencesManager. Both EmbeddedRouteApplier_Factory and RouteNetworkApplier_Factory take a
 * RouteSiteRestriction, so this object sits beneath both appliers. None of its own dependencies
 * are those appliers, so the route objects shown here form no cycle. get() resolves every provider
 * on each call and passes the values to the constructor through newInstance.
 */
package com.miratra.mdm.routes.domain;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.miratra.mdm.data.local.PreferencesManager;
import com.miratra.mdm.data.repository.SettingsRepository;
import com.miratra.mdm.firewall.data.FirewallPolicyRepository;
import com.miratra.mdm.routes.data.RouteRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RouteSiteRestriction_Factory implements Factory<RouteSiteRestriction> {
  private final Provider<Context> contextProvider;

  private final Provider<DevicePolicyManager> devicePolicyManagerProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  /**
   * This is the only route-related factory here that takes the firewall policy repository, so it
   * is the point where route handling touches firewall state.
   */
  private final Provider<FirewallPolicyRepository> firewallRepositoryProvider;

  private final Provider<RouteRepository> routeRepositoryProvider;

  /**
   * PreferencesManager and RouteRepository are separate providers, although RouteRepository is
   * itself built from a PreferencesManager.
   */
  private final Provider<PreferencesManager> preferencesManagerProvider;

  private RouteSiteRestriction_Factory(Provider<Context> contextProvider,
      Provider<DevicePolicyManager> devicePolicyManagerProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<FirewallPolicyRepository> firewallRepositoryProvider,
      Provider<RouteRepository> routeRepositoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    this.contextProvider = contextProvider;
    this.devicePolicyManagerProvider = devicePolicyManagerProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.firewallRepositoryProvider = firewallRepositoryProvider;
    this.routeRepositoryProvider = routeRepositoryProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  @Override
  public RouteSiteRestriction get() {
    // A new restriction is built on each call. The two appliers therefore share one restriction
    // only if its binding is scoped.
    return newInstance(contextProvider.get(), devicePolicyManagerProvider.get(), settingsRepositoryProvider.get(), firewallRepositoryProvider.get(), routeRepositoryProvider.get(), preferencesManagerProvider.get());
  }

  public static RouteSiteRestriction_Factory create(Provider<Context> contextProvider,
      Provider<DevicePolicyManager> devicePolicyManagerProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<FirewallPolicyRepository> firewallRepositoryProvider,
      Provider<RouteRepository> routeRepositoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    return new RouteSiteRestriction_Factory(contextProvider, devicePolicyManagerProvider, settingsRepositoryProvider, firewallRepositoryProvider, routeRepositoryProvider, preferencesManagerProvider);
  }

  /**
   * The parameter order here fixes the constructor call below, so the two must stay aligned.
   */
  public static RouteSiteRestriction newInstance(Context context,
      DevicePolicyManager devicePolicyManager, SettingsRepository settingsRepository,
      FirewallPolicyRepository firewallRepository, RouteRepository routeRepository,
      PreferencesManager preferencesManager) {
    return new RouteSiteRestriction(context, devicePolicyManager, settingsRepository, firewallRepository, routeRepository, preferencesManager);
  }
}
