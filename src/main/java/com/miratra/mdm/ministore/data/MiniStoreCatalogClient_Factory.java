/*
 * Creates MiniStoreCatalogClient objects for Dagger from three providers: a Context, a Gson
 * instance and MiniStorePreferences. Each get() call asks every provider once, in constructor
 * order, and passes the results to newInstance, which calls the constructor directly.
 */
package com.miratra.mdm.ministore.data;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MiniStoreCatalogClient_Factory implements Factory<MiniStoreCatalogClient> {
  private final Provider<Context> contextProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<MiniStorePreferences> preferencesProvider;

  private MiniStoreCatalogClient_Factory(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider, Provider<MiniStorePreferences> preferencesProvider) {
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public MiniStoreCatalogClient get() {
    // Arguments are fetched left to right, so if one provider throws, the later providers are
    // never asked and no client is built.
    return newInstance(contextProvider.get(), gsonProvider.get(), preferencesProvider.get());
  }

  public static MiniStoreCatalogClient_Factory create(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider, Provider<MiniStorePreferences> preferencesProvider) {
    return new MiniStoreCatalogClient_Factory(contextProvider, gsonProvider, preferencesProvider);
  }

  /**
   * Lets callers build a client from instances they already hold, without any provider.
   */
  public static MiniStoreCatalogClient newInstance(Context context, Gson gson,
      MiniStorePreferences preferences) {
    return new MiniStoreCatalogClient(context, gson, preferences);
  }
}
