/*
 * Constructs KioskAppSelectionViewModel objects for Dagger from four providers: an app Context,
 * the settings repository, the app schedule coordinator and the kiosk lock manager. create stores
 * the providers, and get reads each one and passes the values, in constructor order, through
 * newInstance.
 */
package com.miratra.mdm.kiosk.vm;

import android.content.Context;

import com.miratra.mdm.appblocker.schedule.AppScheduleCoordinator;
import com.miratra.mdm.data.repository.SettingsRepository;
import com.miratra.mdm.kiosk.manager.KioskLockManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class KioskAppSelectionViewModel_Factory implements Factory<KioskAppSelectionViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<AppScheduleCoordinator> appScheduleCoordinatorProvider;

  private final Provider<KioskLockManager> kioskLockManagerProvider;

  private KioskAppSelectionViewModel_Factory(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<AppScheduleCoordinator> appScheduleCoordinatorProvider,
      Provider<KioskLockManager> kioskLockManagerProvider) {
    this.contextProvider = contextProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.appScheduleCoordinatorProvider = appScheduleCoordinatorProvider;
    this.kioskLockManagerProvider = kioskLockManagerProvider;
  }

  @Override
  public KioskAppSelectionViewModel get() {
    // Providers are read left to right on every call, so each view model gets whatever values they
    // return at that moment; nothing is cached.
    return newInstance(contextProvider.get(), settingsRepositoryProvider.get(), appScheduleCoordinatorProvider.get(), kioskLockManagerProvider.get());
  }

  public static KioskAppSelectionViewModel_Factory create(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<AppScheduleCoordinator> appScheduleCoordinatorProvider,
      Provider<KioskLockManager> kioskLockManagerProvider) {
    // No argument is checked; a null provider fails only when get is called later.
    return new KioskAppSelectionViewModel_Factory(contextProvider, settingsRepositoryProvider, appScheduleCoordinatorProvider, kioskLockManagerProvider);
  }

  /**
   * The parameter order here fixes the order the constructor receives them in, so a change to the
   * constructor's signature needs matching changes here and in get.
   */
  public static KioskAppSelectionViewModel newInstance(Context context,
      SettingsRepository settingsRepository, AppScheduleCoordinator appScheduleCoordinator,
      KioskLockManager kioskLockManager) {
    return new KioskAppSelectionViewModel(context, settingsRepository, appScheduleCoordinator, kioskLockManager);
  }
}
