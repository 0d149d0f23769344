/*
 * Builds EmbeddedRoutesViewModel instances for Dagger by holding one Provider per constructor
 * dependency and resolving all of them each time an instance is requested. create wraps the eight
 * providers in a factory. get pulls a value from every provider in constructor order and hands
 * them to newInstance. newInstance calls the constructor directly, so code that already holds the
 * objects can skip the providers.
 */
package com.miratra.mdm.routes.ui;

import android.content.Context;

import com.miratra.mdm.ministore.data.MiniStoreRepository;
import com.miratra.mdm.ministore.install.MiniStoreUpdateRunner;
import com.miratra.mdm.ministore.play.PlayAccountSession;
import com.miratra.mdm.routes.data.RouteRepository;
import com.miratra.mdm.routes.domain.EmbeddedRouteApplier;
import com.miratra.mdm.routes.domain.RouteNetworkApplier;
import com.miratra.mdm.routes.domain.RouteSiteRestriction;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class EmbeddedRoutesViewModel_Factory implements Factory<EmbeddedRoutesViewModel> {
  /**
   * Providers are kept instead of resolved values so that each get call asks the graph again;
   * whether that yields a new or a shared object depends on each dependency's own scope.
   */
  private final Provider<Context> contextProvider;

  private final Provider<EmbeddedRouteApplier> applierProvider;

  private final Provider<RouteNetworkApplier> networkApplierProvider;

  private final Provider<RouteRepository> routeRepositoryProvider;

  private final Provider<RouteSiteRestriction> siteRestrictionProvider;

  private final Provider<MiniStoreRepository> storeRepositoryProvider;

  private final Provider<MiniStoreUpdateRunner> updateRunnerProvider;

  private final Provider<PlayAccountSession> accountSessionProvider;

  /**
   * Private so that instances are made only through create.
   */
  private EmbeddedRoutesViewModel_Factory(Provider<Context> contextProvider,
      Provider<EmbeddedRouteApplier> applierProvider,
      Provider<RouteNetworkApplier> networkApplierProvider,
      Provider<RouteRepository> routeRepositoryProvider,
      Provider<RouteSiteRestriction> siteRestrictionProvider,
      Provider<MiniStoreRepository> storeRepositoryProvider,
      Provider<MiniStoreUpdateRunner> updateRunnerProvider,
      Provider<PlayAccountSession> accountSessionProvider) {
    this.contextProvider = contextProvider;
    this.applierProvider = applierProvider;
    this.networkApplierProvider = networkApplierProvider;
    this.routeRepositoryProvider = routeRepositoryProvider;
    this.siteRestrictionProvider = siteRestrictionProvider;
    this.storeRepositoryProvider = storeRepositoryProvider;
    this.updateRunnerProvider = updateRunnerProvider;
    this.accountSessionProvider = accountSessionProvider;
  }

  @Override
  public EmbeddedRoutesViewModel get() {
    // All eight parameter types differ, so passing providers in the wrong order would not compile.
    // The order of the get calls still decides which dependency is built first, and a failure in
    // any provider leaves no view model built.
    return newInstance(contextProvider.get(), applierProvider.get(), networkApplierProvider.get(), routeRepositoryProvider.get(), siteRestrictionProvider.get(), storeRepositoryProvider.get(), updateRunnerProvider.get(), accountSessionProvider.get());
  }

  public static EmbeddedRoutesViewModel_Factory create(Provider<Context> contextProvider,
      Provider<EmbeddedRouteApplier> applierProvider,
      Provider<RouteNetworkApplier> networkApplierProvider,
      Provider<RouteRepository> routeRepositoryProvider,
      Provider<RouteSiteRestriction> siteRestrictionProvider,
      Provider<MiniStoreRepository> storeRepositoryProvider,
      Provider<MiniStoreUpdateRunner> updateRunnerProvider,
      Provider<PlayAccountSession> accountSessionProvider) {
    return new EmbeddedRoutesViewModel_Factory(contextProvider, applierProvider, networkApplierProvider, routeRepositoryProvider, siteRestrictionProvider, storeRepositoryProvider, updateRunnerProvider, accountSessionProvider);
  }

  /**
   * Performs no checks of its own; every argument goes straight to the EmbeddedRoutesViewModel
   * constructor.
   */
  public static EmbeddedRoutesViewModel newInstance(Context context,
      EmbeddedRouteApplier applier, RouteNetworkApplier networkApplier,
      RouteRepository routeRepository, RouteSiteRestriction siteRestriction,
      MiniStoreRepository storeRepository, MiniStoreUpdateRunner updateRunner,
      PlayAccountSession accountSession) {
    return new EmbeddedRoutesViewModel(context, applier, networkApplier, routeRepository, siteRestriction, storeRepository, updateRunner, accountSession);
  }
}
