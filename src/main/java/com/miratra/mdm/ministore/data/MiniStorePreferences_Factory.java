/*
 * Creates MiniStorePreferences for Dagger from a Context provider and a PreferencesManager
 * provider; each get() fetches both values and calls the constructor through newInstance.
 */
package com.miratra.mdm.ministore.data;

import android.content.Context;

import com.miratra.mdm.data.local.PreferencesManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MiniStorePreferences_Factory implements Factory<MiniStorePreferences> {
  private final Provider<Context> contextProvider;

  /**
   * The field name differs from its type, but this provider supplies the PreferencesManager that
   * becomes the constructor's second argument.
   */
  private final Provider<PreferencesManager> preferencesProvider;

  private MiniStorePreferences_Factory(Provider<Context> contextProvider,
      Provider<PreferencesManager> preferencesProvider) {
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public MiniStorePreferences get() {
    return newInstance(contextProvider.get(), preferencesProvider.get());
  }

  public static MiniStorePreferences_Factory create(Provider<Context> contextProvider,
      Provider<PreferencesManager> preferencesProvider) {
    // Only stores the providers; nothing is resolved until get() runs.
    return new MiniStorePreferences_Factory(contextProvider, preferencesProvider);
  }

  public static MiniStorePreferences newInstance(Context context,
      PreferencesManager preferences) {
    return new MiniStorePreferences(context, preferences);
  }
}
