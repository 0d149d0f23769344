/*
 * Creates RemovalStateStore objects for Dagger from a Context and a Gson instance. Both
 * RemovalApiClient_Factory and RemovalPolicyManager_Factory take this store as a dependency, so it
 * sits at the base of the removal objects built here.
 */
package com.miratra.mdm.removal;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RemovalStateStore_Factory implements Factory<RemovalStateStore> {
  private final Provider<Context> contextProvider;

  private final Provider<Gson> gsonProvider;

  private RemovalStateStore_Factory(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public RemovalStateStore get() {
    // A new store is constructed on each call; the providers are read afresh each time.
    return newInstance(contextProvider.get(), gsonProvider.get());
  }

  public static RemovalStateStore_Factory create(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider) {
    return new RemovalStateStore_Factory(contextProvider, gsonProvider);
  }

  public static RemovalStateStore newInstance(Context context, Gson gson) {
    return new RemovalStateStore(context, gson);
  }
}
