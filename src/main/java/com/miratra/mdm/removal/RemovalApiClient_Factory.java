/*
 * Builds RemovalApiClient objects for Dagger from two dependencies, a Gson instance and a
 * RemovalStateStore. get() resolves both providers on every call and constructs a new client.
 */
package com.miratra.mdm.removal;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RemovalApiClient_Factory implements Factory<RemovalApiClient> {
  private final Provider<Gson> gsonProvider;

  private final Provider<RemovalStateStore> stateStoreProvider;

  private RemovalApiClient_Factory(Provider<Gson> gsonProvider,
      Provider<RemovalStateStore> stateStoreProvider) {
    this.gsonProvider = gsonProvider;
    this.stateStoreProvider = stateStoreProvider;
  }

  @Override
  public RemovalApiClient get() {
    // Gson comes first and the state store second, because newInstance passes them to the
    // constructor in that order.
    return newInstance(gsonProvider.get(), stateStoreProvider.get());
  }

  public static RemovalApiClient_Factory create(Provider<Gson> gsonProvider,
      Provider<RemovalStateStore> stateStoreProvider) {
    return new RemovalApiClient_Factory(gsonProvider, stateStoreProvider);
  }

  public static RemovalApiClient newInstance(Gson gson, RemovalStateStore stateStore) {
    return new RemovalApiClient(gson, stateStore);
  }
}
