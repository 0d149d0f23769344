/*
 * Supplies ShowToastOnBootTask objects from a Context provider and a SettingsRepository provider.
 * create keeps both providers, and each get() resolves them in that order and passes the results
 * to newInstance. newInstance calls the task constructor with new, so every call yields a separate
 * task.
 */
package com.miratra.mdm.boot.impl;

import android.content.Context;

import com.miratra.mdm.data.repository.SettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ShowToastOnBootTask_Factory implements Factory<ShowToastOnBootTask> {
  private final Provider<Context> contextProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private ShowToastOnBootTask_Factory(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
  }

  @Override
  public ShowToastOnBootTask get() {
    // If the Context provider throws, the settings provider is never asked, because arguments are
    // evaluated left to right.
    return newInstance(contextProvider.get(), settingsRepositoryProvider.get());
  }

  public static ShowToastOnBootTask_Factory create(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    return new ShowToastOnBootTask_Factory(contextProvider, settingsRepositoryProvider);
  }

  public static ShowToastOnBootTask newInstance(Context context,
      SettingsRepository settingsRepository) {
    return new ShowToastOnBootTask(context, settingsRepository);
  }
}
