/*
 * Supplies a KioskActivity with four collaborators by assigning its fields directly: the settings
 * repository, shared preferences, lock manager and assistant blocker. create captures one provider
 * per dependency, and injectMembers asks each provider for a value and passes it to the matching
 * static setter. The setters can also be called alone, which lets code set a single field without
 * an injector.
 */
package com.miratra.mdm.kiosk.ui;

import android.content.SharedPreferences;

import com.miratra.mdm.data.repository.SettingsRepository;
import com.miratra.mdm.kiosk.manager.KioskAssistantBlocker;
import com.miratra.mdm.kiosk.manager.KioskLockManager;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class KioskActivity_MembersInjector implements MembersInjector<KioskActivity> {
  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<SharedPreferences> prefsProvider;

  private final Provider<KioskLockManager> kioskLockManagerProvider;

  private final Provider<KioskAssistantBlocker> assistantBlockerProvider;

  private KioskActivity_MembersInjector(Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<SharedPreferences> prefsProvider,
      Provider<KioskLockManager> kioskLockManagerProvider,
      Provider<KioskAssistantBlocker> assistantBlockerProvider) {
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.prefsProvider = prefsProvider;
    this.kioskLockManagerProvider = kioskLockManagerProvider;
    this.assistantBlockerProvider = assistantBlockerProvider;
  }

  @Override
  public void injectMembers(KioskActivity instance) {
    // Fields are assigned in a fixed order, settings first and assistant blocker last; a provider
    // that throws leaves the later fields unset.
    injectSettingsRepository(instance, settingsRepositoryProvider.get());
    injectPrefs(instance, prefsProvider.get());
    injectKioskLockManager(instance, kioskLockManagerProvider.get());
    injectAssistantBlocker(instance, assistantBlockerProvider.get());
  }

  public static MembersInjector<KioskActivity> create(
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<SharedPreferences> prefsProvider,
      Provider<KioskLockManager> kioskLockManagerProvider,
      Provider<KioskAssistantBlocker> assistantBlockerProvider) {
    // No argument is checked, so a null provider fails only when injectMembers calls get on it.
    return new KioskActivity_MembersInjector(settingsRepositoryProvider, prefsProvider, kioskLockManagerProvider, assistantBlockerProvider);
  }

  public static void injectSettingsRepository(KioskActivity instance,
      SettingsRepository settingsRepository) {
    instance.settingsRepository = settingsRepository;
  }

  /**
   * Stores the given SharedPreferences as it is; passing null clears the field.
   */
  public static void injectPrefs(KioskActivity instance, SharedPreferences prefs) {
    instance.prefs = prefs;
  }

  public static void injectKioskLockManager(KioskActivity instance,
      KioskLockManager kioskLockManager) {
    instance.kioskLockManager = kioskLockManager;
  }

  public static void injectAssistantBlocker(KioskActivity instance,
      KioskAssistantBlocker assistantBlocker) {
    instance.assistantBlocker = assistantBlocker;
  }
}
