/*
 * Builds PreferencesManager instances for the dependency graph by taking a SharedPreferences from
 * the held provider and passing it to the constructor.
 */
package com.miratra.mdm.data.local;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class PreferencesManager_Factory implements Factory<PreferencesManager> {
  private final Provider<SharedPreferences> prefsProvider;

  private PreferencesManager_Factory(Provider<SharedPreferences> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  @Override
  public PreferencesManager get() {
    // The SharedPreferences value is fetched on each call, not when the factory is created, and a
    // new PreferencesManager is built every time.
    return newInstance(prefsProvider.get());
  }

  public static PreferencesManager_Factory create(Provider<SharedPreferences> prefsProvider) {
    return new PreferencesManager_Factory(prefsProvider);
  }

  public static PreferencesManager newInstance(SharedPreferences prefs) {
    return new PreferencesManager(prefs);
  }
}
