/*
 * Builds SetupViewModel instances for Dagger by holding one Provider for each of its four
 * constructor dependencies. create() wraps the providers, and get() pulls a value from each in
 * turn and passes them to newInstance, which calls the constructor. The factory caches nothing, so
 * whether repeated get() calls share a dependency depends only on how that Provider is scoped.
 */
package com.miratra.mdm.ui.screens.setup;

import android.content.Context;

import com.miratra.mdm.data.repository.SettingsRepository;
import com.miratra.mdm.removal.RemovalPolicyManager;
import com.miratra.mdm.security.PasswordManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SetupViewModel_Factory implements Factory<SetupViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<PasswordManager> passwordManagerProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<RemovalPolicyManager> removalPolicyManagerProvider;

  private SetupViewModel_Factory(Provider<Context> contextProvider,
      Provider<PasswordManager> passwordManagerProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<RemovalPolicyManager> removalPolicyManagerProvider) {
    this.contextProvider = contextProvider;
    this.passwordManagerProvider = passwordManagerProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.removalPolicyManagerProvider = removalPolicyManagerProvider;
  }

  @Override
  public SetupViewModel get() {
    // Providers are read in the same order as the SetupViewModel constructor parameters, and every
    // call yields a new view model.
    return newInstance(contextProvider.get(), passwordManagerProvider.get(), settingsRepositoryProvider.get(), removalPolicyManagerProvider.get());
  }

  public static SetupViewModel_Factory create(Provider<Context> contextProvider,
      Provider<PasswordManager> passwordManagerProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<RemovalPolicyManager> removalPolicyManagerProvider) {
    return new SetupViewModel_Factory(contextProvider, passwordManagerProvider, settingsRepositoryProvider, removalPolicyManagerProvider);
  }

  /**
   * Bypasses the providers so a caller that already holds the four dependencies can build the view
   * model directly.
   */
  public static SetupViewModel newInstance(Context context, PasswordManager passwordManager,
      SettingsRepository settingsRepository, RemovalPolicyManager removalPolicyManager) {
    return new SetupViewModel(context, passwordManager, settingsRepository, removalPolicyManager);
  }
}
