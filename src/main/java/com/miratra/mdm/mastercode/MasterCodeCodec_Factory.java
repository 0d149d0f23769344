/*
 * Builds MasterCodeCodec from a Context provider and a Gson provider. create only stores the two
 * providers. Each get() resolves the Context first, then the Gson, and passes both to newInstance,
 * which calls the codec constructor, so every get() produces a new codec.
 */
package com.miratra.mdm.mastercode;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MasterCodeCodec_Factory implements Factory<MasterCodeCodec> {
  private final Provider<Context> contextProvider;

  private final Provider<Gson> gsonProvider;

  private MasterCodeCodec_Factory(Provider<Context> contextProvider, Provider<Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public MasterCodeCodec get() {
    return newInstance(contextProvider.get(), gsonProvider.get());
  }

  public static MasterCodeCodec_Factory create(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider) {
    return new MasterCodeCodec_Factory(contextProvider, gsonProvider);
  }

  /**
   * Accepts a Context and a Gson that are already resolved, in the constructor's order, for
   * callers that bypass the providers.
   */
  public static MasterCodeCodec newInstance(Context context, Gson gson) {
    return new MasterCodeCodec(context, gson);
  }
}
