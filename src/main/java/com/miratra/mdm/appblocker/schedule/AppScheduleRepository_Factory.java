/*
 * Creates AppScheduleRepository objects from a PreferencesManager and a Gson instance. get()
 * resolves both providers and calls newInstance, which forwards them straight to the repository
 * constructor. The factory holds no state beyond the two providers.
 */
package com.miratra.mdm.appblocker.schedule;

import com.google.gson.Gson;
import com.miratra.mdm.data.local.PreferencesManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppScheduleRepository_Factory implements Factory<AppScheduleRepository> {
  private final Provider<PreferencesManager> preferencesManagerProvider;

  private final Provider<Gson> gsonProvider;

  private AppScheduleRepository_Factory(Provider<PreferencesManager> preferencesManagerProvider,
      Provider<Gson> gsonProvider) {
    this.preferencesManagerProvider = preferencesManagerProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public AppScheduleRepository get() {
    return newInstance(preferencesManagerProvider.get(), gsonProvider.get());
  }

  public static AppScheduleRepository_Factory create(
      Provider<PreferencesManager> preferencesManagerProvider, Provider<Gson> gsonProvider) {
    return new AppScheduleRepository_Factory(preferencesManagerProvider, gsonProvider);
  }

  /**
   * Usable without provider wrappers, for example when a caller supplies a PreferencesManager and
   * a Gson directly.
   */
  public static AppScheduleRepository newInstance(PreferencesManager preferencesManager, Gson gson) {
    return new AppScheduleRepository(preferencesManager, gson);
  }
}
