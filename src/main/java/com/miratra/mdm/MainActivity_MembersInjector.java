/*
 * Generated Dagger members injector that fills MainActivity's four injected fields from providers.
 * injectMembers pulls one value from each provider in a fixed order and hands it to a static
 * setter. The setters are public and can also be called one at a time.
 */
package com.miratra.mdm;

import android.app.admin.DevicePolicyManager;

import com.miratra.mdm.data.repository.SettingsRepository;
import com.miratra.mdm.kiosk.manager.KioskLockManager;
import com.miratra.mdm.utils.SecureUpdateHelper;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  /**
   * Providers are stored unresolved. get() is only called inside injectMembers, so creating the
   * injector builds no dependency.
   */
  private final Provider<SecureUpdateHelper> secureUpdateHelperProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<DevicePolicyManager> dpmProvider;

  private final Provider<KioskLockManager> kioskLockManagerProvider;

  private MainActivity_MembersInjector(
      Provider<SecureUpdateHelper> secureUpdateHelperProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<DevicePolicyManager> dpmProvider,
      Provider<KioskLockManager> kioskLockManagerProvider) {
    this.secureUpdateHelperProvider = secureUpdateHelperProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.dpmProvider = dpmProvider;
    this.kioskLockManagerProvider = kioskLockManagerProvider;
  }

  /**
   * Calls get() on every provider each time it runs, so an activity injected twice receives
   * whatever each provider returns on that call. Nothing here checks for null.
   */
  @Override
  public void injectMembers(MainActivity instance) {
    injectSecureUpdateHelper(instance, secureUpdateHelperProvider.get());
    injectSettingsRepository(instance, settingsRepositoryProvider.get());
    injectDpm(instance, dpmProvider.get());
    injectKioskLockManager(instance, kioskLockManagerProvider.get());
  }

  /**
   * Static factory. The constructor is private, so instances are only made here.
   */
  public static MembersInjector<MainActivity> create(
      Provider<SecureUpdateHelper> secureUpdateHelperProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<DevicePolicyManager> dpmProvider,
      Provider<KioskLockManager> kioskLockManagerProvider) {
    return new MainActivity_MembersInjector(secureUpdateHelperProvider, settingsRepositoryProvider, dpmProvider, kioskLockManagerProvider);
  }

  /**
   * Writes the field directly, so MainActivity's field must stay visible to this package. Making
   * it private would stop this class compiling.
   */
  public static void injectSecureUpdateHelper(MainActivity instance,
      SecureUpdateHelper secureUpdateHelper) {
    instance.secureUpdateHelper = secureUpdateHelper;
  }

  public static void injectSettingsRepository(MainActivity instance,
      SettingsRepository settingsRepository) {
    instance.settingsRepository = settingsRepository;
  }

  public static void injectDpm(MainActivity instance, DevicePolicyManager dpm) {
    instance.dpm = dpm;
  }

  public static void injectKioskLockManager(MainActivity instance,
      KioskLockManager kioskLockManager) {
    instance.kioskLockManager = kioskLockManager;
  }
}
