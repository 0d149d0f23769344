/*
 * Supplies PendingUpdatesIndicator instances to Dagger. The factory holds providers for a Context
 * and a PreferencesManager, and on each get it pulls one value from each and passes both to the
 * indicator's constructor.
 */
package com.miratra.mdm.ministore.data;

import android.content.Context;

import com.miratra.mdm.data.local.PreferencesManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class PendingUpdatesIndicator_Factory implements Factory<PendingUpdatesIndicator> {
  private final Provider<Context> contextProvider;

  private final Provider<PreferencesManager> preferencesProvider;

  private PendingUpdatesIndicator_Factory(Provider<Context> contextProvider,
      Provider<PreferencesManager> preferencesProvider) {
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public PendingUpdatesIndicator get() {
    // Each call resolves both providers again and builds a new indicator. This factory keeps no
    // instance, so any sharing comes from how the providers are scoped.
    return newInstance(contextProvider.get(), preferencesProvider.get());
  }

  public static PendingUpdatesIndicator_Factory create(Provider<Context> contextProvider,
      Provider<PreferencesManager> preferencesProvider) {
    return new PendingUpdatesIndicator_Factory(contextProvider, preferencesProvider);
  }

  public static PendingUpdatesIndicator newInstance(Context context,
      PreferencesManager preferences) {
    return new PendingUpdatesIndicator(context, preferences);
  }
}
