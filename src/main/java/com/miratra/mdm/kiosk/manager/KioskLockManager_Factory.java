/*
 * Builds KioskLockManager instances for Dagger from a Context, a DevicePolicyManager, a
 * SettingsRepository and a KioskAssistantBlocker. create stores the four providers, get resolves
 * them in constructor order on each call, and newInstance forwards the values to the constructor.
 * The blocker itself comes from KioskAssistantBlocker_Factory or whatever provider is bound for
 * it.
 */
package com.miratra.mdm.kiosk.manager;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.miratra.mdm.data.repository.SettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class KioskLockManager_Factory implements Factory<KioskLockManager> {
  private final Provider<Context> contextProvider;

  private final Provider<DevicePolicyManager> dpmProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  /**
   * Resolving this provider may in turn resolve the blocker's own context, settings and
   * coordinator dependencies.
   */
  private final Provider<KioskAssistantBlocker> assistantBlockerProvider;

  private KioskLockManager_Factory(Provider<Context> contextProvider,
      Provider<DevicePolicyManager> dpmProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<KioskAssistantBlocker> assistantBlockerProvider) {
    this.contextProvider = contextProvider;
    this.dpmProvider = dpmProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.assistantBlockerProvider = assistantBlockerProvider;
  }

  @Override
  public KioskLockManager get() {
    // All four providers are queried on every call, so each get can yield a new lock manager and,
    // depending on bindings, a new blocker.
    return newInstance(contextProvider.get(), dpmProvider.get(), settingsRepositoryProvider.get(), assistantBlockerProvider.get());
  }

  public static KioskLockManager_Factory create(Provider<Context> contextProvider,
      Provider<DevicePolicyManager> dpmProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<KioskAssistantBlocker> assistantBlockerProvider) {
    return new KioskLockManager_Factory(contextProvider, dpmProvider, settingsRepositoryProvider, assistantBlockerProvider);
  }

  /**
   * Positional forwarding: context, dpm, settings, blocker must reach the constructor in this
   * order.
   */
  public static KioskLockManager newInstance(Context context, DevicePolicyManager dpm,
      SettingsRepository settingsRepository, KioskAssistantBlocker assistantBlocker) {
    return new KioskLockManager(context, dpm, settingsRepository, assistantBlocker);
  }
}
