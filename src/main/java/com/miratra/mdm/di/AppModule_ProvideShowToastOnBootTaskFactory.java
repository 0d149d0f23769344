/*
 * Builds a ShowToastOnBootTask from a Context and a SettingsRepository, each taken from its own
 * provider, by delegating to AppModule. The factory keeps no task of its own.
 */
package com.miratra.mdm.di;

import android.content.Context;

import com.miratra.mdm.boot.impl.ShowToastOnBootTask;
import com.miratra.mdm.data.repository.SettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideShowToastOnBootTaskFactory implements Factory<ShowToastOnBootTask> {
  private final Provider<Context> contextProvider;

  /**
   * Typed as the interface, so whichever implementation the SettingsRepository binding supplies
   * reaches the task.
   */
  private final Provider<SettingsRepository> settingsRepositoryProvider;

  public AppModule_ProvideShowToastOnBootTaskFactory(Provider<Context> contextProvider, Provider<SettingsRepository> settingsRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
  }

  @Override
  public ShowToastOnBootTask get() {
    // Both providers are queried on each call, context first, and a new task is built every time.
    return provideShowToastOnBootTask(contextProvider.get(), settingsRepositoryProvider.get());
  }

  public static AppModule_ProvideShowToastOnBootTaskFactory create(Provider<Context> contextProvider, Provider<SettingsRepository> settingsRepositoryProvider) {
    return new AppModule_ProvideShowToastOnBootTaskFactory(contextProvider, settingsRepositoryProvider);
  }

  /**
   * A null task raises NullPointerException.
   */
  public static ShowToastOnBootTask provideShowToastOnBootTask(Context context, SettingsRepository settingsRepository) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideShowToastOnBootTask(context, settingsRepository));
  }
}
