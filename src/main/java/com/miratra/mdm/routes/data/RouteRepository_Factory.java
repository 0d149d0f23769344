/*
 * Creates RouteRepository objects for Dagger from a PreferencesManager.
 * EmbeddedRouteApplier_Factory, RouteNetworkApplier_Factory and RouteSiteRestriction_Factory all
 * take a RouteRepository, so it underlies the route objects built here.
 */
package com.miratra.mdm.routes.data;

import com.miratra.mdm.data.local.PreferencesManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RouteRepository_Factory implements Factory<RouteRepository> {
  private final Provider<PreferencesManager> preferencesManagerProvider;

  private RouteRepository_Factory(Provider<PreferencesManager> preferencesManagerProvider) {
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  @Override
  public RouteRepository get() {
    // Each call constructs a new repository; sharing between callers comes only from how its
    // binding is scoped.
    return newInstance(preferencesManagerProvider.get());
  }

  public static RouteRepository_Factory create(
      Provider<PreferencesManager> preferencesManagerProvider) {
    return new RouteRepository_Factory(preferencesManagerProvider);
  }

  public static RouteRepository newInstance(PreferencesManager preferencesManager) {
    return new RouteRepository(preferencesManager);
  }
}
