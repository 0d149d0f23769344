/*
 * Exposes SettingsRepositoryImpl as the SettingsRepository interface by passing the implementation
 * from its provider through AppModule, which returns it unchanged.
 */
package com.miratra.mdm.di;

import com.miratra.mdm.data.repository.SettingsRepository;
import com.miratra.mdm.data.repository.SettingsRepositoryImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideSettingsRepositoryFactory implements Factory<SettingsRepository> {
  private final Provider<SettingsRepositoryImpl> implProvider;

  public AppModule_ProvideSettingsRepositoryFactory(Provider<SettingsRepositoryImpl> implProvider) {
    this.implProvider = implProvider;
  }

  @Override
  public SettingsRepository get() {
    // No wrapper is added; callers get the provider's object itself.
    return provideSettingsRepository(implProvider.get());
  }

  public static AppModule_ProvideSettingsRepositoryFactory create(Provider<SettingsRepositoryImpl> implProvider) {
    return new AppModule_ProvideSettingsRepositoryFactory(implProvider);
  }

  /**
   * Static entry point for binding without a factory instance. A null becomes a
   * NullPointerException.
   */
  public static SettingsRepository provideSettingsRepository(SettingsRepositoryImpl impl) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideSettingsRepository(impl));
  }
}
