/*
 * Creates DummyViewModel objects from a SettingsRepository provider: get resolves the repository
 * and passes it to the DummyViewModel constructor through newInstance. The provider is typed to
 * the SettingsRepository interface, so which implementation arrives is decided by the graph's
 * bindings.
 */
package com.miratra.mdm.ui.navigation;

import com.miratra.mdm.data.repository.SettingsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DummyViewModel_Factory implements Factory<DummyViewModel> {
  private final Provider<SettingsRepository> settingsRepositoryProvider;

  public DummyViewModel_Factory(Provider<SettingsRepository> settingsRepositoryProvider) {
    this.settingsRepositoryProvider = settingsRepositoryProvider;
  }

  @Override
  public DummyViewModel get() {
    return newInstance(settingsRepositoryProvider.get());
  }

  public static DummyViewModel_Factory create(
      Provider<SettingsRepository> settingsRepositoryProvider) {
    return new DummyViewModel_Factory(settingsRepositoryProvider);
  }

  public static DummyViewModel newInstance(SettingsRepository settingsRepository) {
    return new DummyViewModel(settingsRepository);
  }
}
