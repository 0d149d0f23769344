/*
 * Builds KioskAssistantBlocker instances for Dagger from a Context, a SettingsRepository and an
 * AppRestrictionCoordinator. create stores one provider per dependency, get resolves all three on
 * every call, and newInstance passes them to the constructor in that order.
 * KioskLockManager_Factory uses this factory's output as one of its own dependencies.
 */
package com.miratra.mdm.kiosk.manager;

import android.content.Context;

import com.miratra.mdm.appblocker.schedule.AppRestrictionCoordinator;
import com.miratra.mdm.data.repository.SettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class KioskAssistantBlocker_Factory implements Factory<KioskAssistantBlocker> {
  private final Provider<Context> contextProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<AppRestrictionCoordinator> restrictionCoordinatorProvider;

  /**
   * Private, so instances come only from create; the field assignments keep the constructor's
   * parameter order.
   */
  private KioskAssistantBlocker_Factory(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<AppRestrictionCoordinator> restrictionCoordinatorProvider) {
    this.contextProvider = contextProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.restrictionCoordinatorProvider = restrictionCoordinatorProvider;
  }

  @Override
  public KioskAssistantBlocker get() {
    // Resolution runs context, settings, coordinator; a new blocker results each time unless an
    // outer scope caches it.
    return newInstance(contextProvider.get(), settingsRepositoryProvider.get(), restrictionCoordinatorProvider.get());
  }

  /**
   * The parameter order must match the constructor, since Dagger wires providers here by position.
   */
  public static KioskAssistantBlocker_Factory create(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<AppRestrictionCoordinator> restrictionCoordinatorProvider) {
    return new KioskAssistantBlocker_Factory(contextProvider, settingsRepositoryProvider, restrictionCoordinatorProvider);
  }

  /**
   * Direct construction path for callers that already hold the three dependencies.
   */
  public static KioskAssistantBlocker newInstance(Context context,
      SettingsRepository settingsRepository,
      AppRestrictionCoordinator restrictionCoordinator) {
    return new KioskAssistantBlocker(context, settingsRepository, restrictionCoordinator);
  }
}
