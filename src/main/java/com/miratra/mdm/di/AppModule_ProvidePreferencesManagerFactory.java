/*
 * Builds a PreferencesManager that wraps whatever SharedPreferences its provider returns,
 * delegating construction to AppModule.
 */
package com.miratra.mdm.di;

import android.content.SharedPreferences;

import com.miratra.mdm.data.local.PreferencesManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvidePreferencesManagerFactory implements Factory<PreferencesManager> {
  private final Provider<SharedPreferences> prefsProvider;

  public AppModule_ProvidePreferencesManagerFactory(Provider<SharedPreferences> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  @Override
  public PreferencesManager get() {
    // The preferences are fetched on every call; this factory itself caches no manager.
    return providePreferencesManager(prefsProvider.get());
  }

  public static AppModule_ProvidePreferencesManagerFactory create(Provider<SharedPreferences> prefsProvider) {
    return new AppModule_ProvidePreferencesManagerFactory(prefsProvider);
  }

  /**
   * A null manager is rejected with NullPointerException.
   */
  public static PreferencesManager providePreferencesManager(SharedPreferences prefs) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.providePreferencesManager(prefs));
  }
}
