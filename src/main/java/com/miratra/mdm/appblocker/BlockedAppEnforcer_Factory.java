/*
 * Builds BlockedAppEnforcer objects from a context, a device policy manager and the settings
 * repository, each fetched from its provider. `create` stores the three providers, and `get`
 * resolves them and constructs the enforcer through `newInstance`.
 */
package com.miratra.mdm.appblocker;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.miratra.mdm.data.repository.SettingsRepository;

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
public final class BlockedAppEnforcer_Factory implements Factory<BlockedAppEnforcer> {
  private final Provider<Context> contextProvider;

  private final Provider<DevicePolicyManager> dpmProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  // Private; obtained only through create, which performs no provider lookups.
  private BlockedAppEnforcer_Factory(Provider<Context> contextProvider,
      Provider<DevicePolicyManager> dpmProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.dpmProvider = dpmProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
  }

  // Resolves all three providers on every call and returns a new enforcer. Any single shared
  // enforcer must come from how this factory is scoped by its caller.
  @Override
  public BlockedAppEnforcer get() {
    return newInstance(contextProvider.get(), dpmProvider.get(), settingsRepositoryProvider.get());
  }

  public static BlockedAppEnforcer_Factory create(Provider<Context> contextProvider,
      Provider<DevicePolicyManager> dpmProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    return new BlockedAppEnforcer_Factory(contextProvider, dpmProvider, settingsRepositoryProvider);
  }

  // Argument order matches the enforcer's constructor; changing one signature requires changing
  // the other.
  public static BlockedAppEnforcer newInstance(Context context, DevicePolicyManager dpm,
      SettingsRepository settingsRepository) {
    return new BlockedAppEnforcer(context, dpm, settingsRepository);
  }
}
