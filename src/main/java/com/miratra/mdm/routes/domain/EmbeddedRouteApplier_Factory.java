/*
 * Builds EmbeddedRouteApplier objects for Dagger from six dependencies: a Context, the system
 * DevicePolicyManager, SettingsRepository, PreferencesManager, RouteRepository and a
 * RouteSiteRestriction. The factory keeps one provider per dependency, resolves them all in get()
 * and passes them through newInstance to the applier's constructor. RouteSiteRestriction is itself
 * built from a RouteRepository and a PreferencesManager, so the applier reaches those types both
 * directly and through the restriction. Whether it reaches the same instances both ways depends on
 * how those bindings are scoped.
 */
package com.miratra.mdm.routes.domain;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.miratra.mdm.data.local.PreferencesManager;
import com.miratra.mdm.data.repository.SettingsRepository;
import com.miratra.mdm.routes.data.RouteRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class EmbeddedRouteApplier_Factory implements Factory<EmbeddedRouteApplier> {
  private final Provider<Context> contextProvider;

  private final Provider<DevicePolicyManager> devicePolicyManagerProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  private final Provider<RouteRepository> routeRepositoryProvider;

  /**
   * The restriction's own value pulls in five further dependencies, including the firewall policy
   * repository, which is how this applier indirectly depends on firewall state.
   */
  private final Provider<RouteSiteRestriction> siteRestrictionProvider;

  private EmbeddedRouteApplier_Factory(Provider<Context> contextProvider,
      Provider<DevicePolicyManager> devicePolicyManagerProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<RouteRepository> routeRepositoryProvider,
      Provider<RouteSiteRestriction> siteRestrictionProvider) {
    this.contextProvider = contextProvider;
    this.devicePolicyManagerProvider = devicePolicyManagerProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
    this.routeRepositoryProvider = routeRepositoryProvider;
    this.siteRestrictionProvider = siteRestrictionProvider;
  }

  @Override
  public EmbeddedRouteApplier get() {
    // The providers are resolved left to right in constructor order. If the constructor changes,
    // this list and newInstance's parameters must change with it in the same order.
    return newInstance(contextProvider.get(), devicePolicyManagerProvider.get(), settingsRepositoryProvider.get(), preferencesManagerProvider.get(), routeRepositoryProvider.get(), siteRestrictionProvider.get());
  }

  public static EmbeddedRouteApplier_Factory create(Provider<Context> contextProvider,
      Provider<DevicePolicyManager> devicePolicyManagerProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<RouteRepository> routeRepositoryProvider,
      Provider<RouteSiteRestriction> siteRestrictionProvider) {
    return new EmbeddedRouteApplier_Factory(contextProvider, devicePolicyManagerProvider, settingsRepositoryProvider, preferencesManagerProvider, routeRepositoryProvider, siteRestrictionProvider);
  }

  /**
   * Lets a caller that already holds all six objects build an applier without any providers.
   */
  public static EmbeddedRouteApplier newInstance(Context context,
      DevicePolicyManager devicePolicyManager, SettingsRepository settingsRepository,
      PreferencesManager preferencesManager, RouteRepository routeRepository,
      RouteSiteRestriction siteRestriction) {
    return new EmbeddedRouteApplier(context, devicePolicyManager, settingsRepository, preferencesManager, routeRepository, siteRestriction);
  }
}
