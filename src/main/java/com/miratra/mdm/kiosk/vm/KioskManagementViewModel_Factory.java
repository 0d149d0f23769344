/*
 * Constructs KioskManagementViewModel objects for Dagger from six providers: the app Context,
 * settings repository, kiosk lock manager, password manager, kiosk access session and management
 * session guard. create stores the providers unchanged, and get reads each one and passes the
 * results, in constructor order, through newInstance.
 */
package com.miratra.mdm.kiosk.vm;

import android.content.Context;

import com.miratra.mdm.data.repository.SettingsRepository;
import com.miratra.mdm.kiosk.manager.KioskLockManager;
import com.miratra.mdm.security.ManagementSessionGuard;
import com.miratra.mdm.security.PasswordManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class KioskManagementViewModel_Factory implements Factory<KioskManagementViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<KioskLockManager> kioskLockManagerProvider;

  private final Provider<PasswordManager> passwordManagerProvider;

  /**
   * If this is KioskAccessSession_Factory, each get yields a new session rather than a shared one.
   */
  private final Provider<KioskAccessSession> accessSessionProvider;

  private final Provider<ManagementSessionGuard> managementSessionGuardProvider;

  private KioskManagementViewModel_Factory(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<KioskLockManager> kioskLockManagerProvider,
      Provider<PasswordManager> passwordManagerProvider,
      Provider<KioskAccessSession> accessSessionProvider,
      Provider<ManagementSessionGuard> managementSessionGuardProvider) {
    this.contextProvider = contextProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.kioskLockManagerProvider = kioskLockManagerProvider;
    this.passwordManagerProvider = passwordManagerProvider;
    this.accessSessionProvider = accessSessionProvider;
    this.managementSessionGuardProvider = managementSessionGuardProvider;
  }

  @Override
  public KioskManagementViewModel get() {
    // All six providers are queried on every call, left to right; if one throws, no view model is
    // built and the later providers are not read.
    return newInstance(contextProvider.get(), settingsRepositoryProvider.get(), kioskLockManagerProvider.get(), passwordManagerProvider.get(), accessSessionProvider.get(), managementSessionGuardProvider.get());
  }

  public static KioskManagementViewModel_Factory create(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<KioskLockManager> kioskLockManagerProvider,
      Provider<PasswordManager> passwordManagerProvider,
      Provider<KioskAccessSession> accessSessionProvider,
      Provider<ManagementSessionGuard> managementSessionGuardProvider) {
    // Arguments are stored without null checks, so a missing provider shows up only when get runs.
    return new KioskManagementViewModel_Factory(contextProvider, settingsRepositoryProvider, kioskLockManagerProvider, passwordManagerProvider, accessSessionProvider, managementSessionGuardProvider);
  }

  /**
   * Calls the constructor directly with the same six arguments when the values are already
   * resolved; its parameter order must keep matching the constructor's.
   */
  public static KioskManagementViewModel newInstance(Context context,
      SettingsRepository settingsRepository, KioskLockManager kioskLockManager,
      PasswordManager passwordManager, KioskAccessSession accessSession,
      ManagementSessionGuard managementSessionGuard) {
    return new KioskManagementViewModel(context, settingsRepository, kioskLockManager, passwordManager, accessSession, managementSessionGuard);
  }
}
