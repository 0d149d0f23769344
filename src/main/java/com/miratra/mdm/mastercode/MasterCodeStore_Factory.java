/*
 * Builds MasterCodeStore from a Context provider and a Gson provider. create keeps the providers.
 * Each get() resolves the Context, then the Gson, and passes both to newInstance, which calls the
 * store constructor, so every call yields a new store.
 */
package com.miratra.mdm.mastercode;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MasterCodeStore_Factory implements Factory<MasterCodeStore> {
  private final Provider<Context> contextProvider;

  private final Provider<Gson> gsonProvider;

  private MasterCodeStore_Factory(Provider<Context> contextProvider, Provider<Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public MasterCodeStore get() {
    return newInstance(contextProvider.get(), gsonProvider.get());
  }

  public static MasterCodeStore_Factory create(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider) {
    return new MasterCodeStore_Factory(contextProvider, gsonProvider);
  }

  /**
   * Accepts a Context and a Gson that are already resolved, in constructor order, for callers that
   * bypass the providers.
   */
  public static MasterCodeStore newInstance(Context context, Gson gson) {
    return new MasterCodeStore(context, gson);
  }
}
