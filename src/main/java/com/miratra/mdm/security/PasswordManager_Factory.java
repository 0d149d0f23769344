/*
 * Supplies PasswordManager to Dagger with its single SettingsRepository dependency. create wraps
 * the provider, get resolves it on each call, and newInstance builds the manager from an already
 * resolved repository.
 */
package com.miratra.mdm.security;

import com.miratra.mdm.data.repository.SettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PasswordManager_Factory implements Factory<PasswordManager> {
  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private PasswordManager_Factory(Provider<SettingsRepository> settingsRepositoryProvider) {
    this.settingsRepositoryProvider = settingsRepositoryProvider;
  }

  @Override
  public PasswordManager get() {
    // Each call builds a new PasswordManager; only the repository's own binding scope decides
    // whether the repository is shared.
    return newInstance(settingsRepositoryProvider.get());
  }

  public static PasswordManager_Factory create(
      Provider<SettingsRepository> settingsRepositoryProvider) {
    return new PasswordManager_Factory(settingsRepositoryProvider);
  }

  public static PasswordManager newInstance(SettingsRepository settingsRepository) {
    return new PasswordManager(settingsRepository);
  }
}
