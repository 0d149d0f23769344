/*
 * Builds SystemUpdateAppBlocker objects from seven dependencies: a context, the device policy
 * manager, preferences and settings storage, the blocked app enforcer, the embedded route applier
 * and the route repository. `create` captures the providers without using them. Each `get`
 * resolves all seven in declaration order and hands them to `newInstance`, which calls the
 * constructor.
 */
package com.miratra.mdm.appblocker;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.miratra.mdm.data.local.PreferencesManager;
import com.miratra.mdm.data.repository.SettingsRepository;
import com.miratra.mdm.routes.data.RouteRepository;
import com.miratra.mdm.routes.domain.EmbeddedRouteApplier;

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
public final class SystemUpdateAppBlocker_Factory implements Factory<SystemUpdateAppBlocker> {
  private final Provider<Context> contextProvider;

  private final Provider<DevicePolicyManager> dpmProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  // The enforcer arrives through a provider, so its own dependencies are resolved only when get()
  // on this factory runs, not when the factory is created.
  private final Provider<BlockedAppEnforcer> blockedAppEnforcerProvider;

  private final Provider<EmbeddedRouteApplier> embeddedRouteApplierProvider;

  private final Provider<RouteRepository> routeRepositoryProvider;

  // Private constructor; the seven providers are stored in the order they are declared, with no
  // null checks.
  private SystemUpdateAppBlocker_Factory(Provider<Context> contextProvider,
      Provider<DevicePolicyManager> dpmProvider,
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<BlockedAppEnforcer> blockedAppEnforcerProvider,
      Provider<EmbeddedRouteApplier> embeddedRouteApplierProvider,
      Provider<RouteRepository> routeRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.dpmProvider = dpmProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.blockedAppEnforcerProvider = blockedAppEnforcerProvider;
    this.embeddedRouteApplierProvider = embeddedRouteApplierProvider;
    this.routeRepositoryProvider = routeRepositoryProvider;
  }

  // Calls every provider once per invocation, from context through route repository, then
  // constructs a new blocker. Nothing is cached, so two calls yield two distinct objects.
  @Override
  public SystemUpdateAppBlocker get() {
    return newInstance(contextProvider.get(), dpmProvider.get(), preferencesManagerProvider.get(), settingsRepositoryProvider.get(), blockedAppEnforcerProvider.get(), embeddedRouteApplierProvider.get(), routeRepositoryProvider.get());
  }

  // Only wraps the providers; no dependency is built until get() is called.
  public static SystemUpdateAppBlocker_Factory create(Provider<Context> contextProvider,
      Provider<DevicePolicyManager> dpmProvider,
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<BlockedAppEnforcer> blockedAppEnforcerProvider,
      Provider<EmbeddedRouteApplier> embeddedRouteApplierProvider,
      Provider<RouteRepository> routeRepositoryProvider) {
    return new SystemUpdateAppBlocker_Factory(contextProvider, dpmProvider, preferencesManagerProvider, settingsRepositoryProvider, blockedAppEnforcerProvider, embeddedRouteApplierProvider, routeRepositoryProvider);
  }

  // Lets code that already holds resolved dependencies build the blocker directly. The parameter
  // order must stay aligned with the SystemUpdateAppBlocker constructor, since arguments are
  // forwarded positionally.
  public static SystemUpdateAppBlocker newInstance(Context context, DevicePolicyManager dpm,
      PreferencesManager preferencesManager, SettingsRepository settingsRepository,
      BlockedAppEnforcer blockedAppEnforcer, EmbeddedRouteApplier embeddedRouteApplier,
      RouteRepository routeRepository) {
    return new SystemUpdateAppBlocker(context, dpm, preferencesManager, settingsRepository, blockedAppEnforcer, embeddedRouteApplier, routeRepository);
  }
}
