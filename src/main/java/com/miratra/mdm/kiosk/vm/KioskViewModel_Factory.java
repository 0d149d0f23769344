/*
 * Builds KioskViewModel objects for the dependency-injection graph from nine providers, one per
 * constructor parameter. create only stores the providers. Each get() asks every provider for a
 * value, in constructor-parameter order, and passes the results to newInstance, which calls the
 * KioskViewModel constructor directly. Whether those dependencies are fresh objects or shared ones
 * is decided by each provider, not by this class.
 */
package com.miratra.mdm.kiosk.vm;

import android.content.Context;

import com.miratra.mdm.data.repository.SettingsRepository;
import com.miratra.mdm.kiosk.manager.KioskLockManager;
import com.miratra.mdm.kiosk.network.KioskNetworkController;
import com.miratra.mdm.kiosk.utils.KioskMemoryCleaner;
import com.miratra.mdm.kiosk.utils.SystemIndicatorsManager;
import com.miratra.mdm.security.PasswordManager;
import com.miratra.mdm.utils.update.UpdateManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class KioskViewModel_Factory implements Factory<KioskViewModel> {
  /**
   * Each provider field matches one KioskViewModel constructor parameter. The constructor sets
   * each field once, and nothing changes it later.
   */
  private final Provider<Context> contextProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<PasswordManager> passwordManagerProvider;

  private final Provider<KioskLockManager> kioskLockManagerProvider;

  private final Provider<SystemIndicatorsManager> systemIndicatorsManagerProvider;

  private final Provider<KioskMemoryCleaner> memoryCleanerProvider;

  private final Provider<KioskNetworkController> networkControllerProvider;

  private final Provider<KioskAccessSession> accessSessionProvider;

  private final Provider<UpdateManager> updateManagerProvider;

  /**
   * The constructor is private, so instances come only from create.
   */
  private KioskViewModel_Factory(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<PasswordManager> passwordManagerProvider,
      Provider<KioskLockManager> kioskLockManagerProvider,
      Provider<SystemIndicatorsManager> systemIndicatorsManagerProvider,
      Provider<KioskMemoryCleaner> memoryCleanerProvider,
      Provider<KioskNetworkController> networkControllerProvider,
      Provider<KioskAccessSession> accessSessionProvider,
      Provider<UpdateManager> updateManagerProvider) {
    this.contextProvider = contextProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.passwordManagerProvider = passwordManagerProvider;
    this.kioskLockManagerProvider = kioskLockManagerProvider;
    this.systemIndicatorsManagerProvider = systemIndicatorsManagerProvider;
    this.memoryCleanerProvider = memoryCleanerProvider;
    this.networkControllerProvider = networkControllerProvider;
    this.accessSessionProvider = accessSessionProvider;
    this.updateManagerProvider = updateManagerProvider;
  }

  /**
   * Every call builds a new KioskViewModel. The providers are queried in the order they appear in
   * the call below: context first, update manager last. If any provider throws, no view model is
   * built and the values already resolved are dropped.
   */
  @Override
  public KioskViewModel get() {
    return newInstance(contextProvider.get(), settingsRepositoryProvider.get(), passwordManagerProvider.get(), kioskLockManagerProvider.get(), systemIndicatorsManagerProvider.get(), memoryCleanerProvider.get(), networkControllerProvider.get(), accessSessionProvider.get(), updateManagerProvider.get());
  }

  /**
   * Nothing is resolved here. The providers are first queried when get() runs, so a provider that
   * cannot yet supply a value fails only at that point.
   */
  public static KioskViewModel_Factory create(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<PasswordManager> passwordManagerProvider,
      Provider<KioskLockManager> kioskLockManagerProvider,
      Provider<SystemIndicatorsManager> systemIndicatorsManagerProvider,
      Provider<KioskMemoryCleaner> memoryCleanerProvider,
      Provider<KioskNetworkController> networkControllerProvider,
      Provider<KioskAccessSession> accessSessionProvider,
      Provider<UpdateManager> updateManagerProvider) {
    return new KioskViewModel_Factory(contextProvider, settingsRepositoryProvider, passwordManagerProvider, kioskLockManagerProvider, systemIndicatorsManagerProvider, memoryCleanerProvider, networkControllerProvider, accessSessionProvider, updateManagerProvider);
  }

  /**
   * Takes dependencies that are already resolved, skipping the providers. The arguments go to the
   * constructor in the same order, so this signature has to follow any change to KioskViewModel's
   * parameters.
   */
  public static KioskViewModel newInstance(Context context, SettingsRepository settingsRepository,
      PasswordManager passwordManager, KioskLockManager kioskLockManager,
      SystemIndicatorsManager systemIndicatorsManager, KioskMemoryCleaner memoryCleaner,
      KioskNetworkController networkController, KioskAccessSession accessSession,
      UpdateManager updateManager) {
    return new KioskViewModel(context, settingsRepository, passwordManager, kioskLockManager, systemIndicatorsManager, memoryCleaner, networkController, accessSession, updateManager);
  }
}
