/*
 * Builds SettingsPresetCodec instances for the dependency graph. It holds providers for a Context
 * and a Gson and resolves both only when get() runs.
 */
package com.miratra.mdm.data.preset;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class SettingsPresetCodec_Factory implements Factory<SettingsPresetCodec> {
  private final Provider<Context> contextProvider;

  private final Provider<Gson> gsonProvider;

  private SettingsPresetCodec_Factory(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public SettingsPresetCodec get() {
    // Both providers are asked for values on every call, Context first and then Gson, in the
    // constructor's order, and a new codec is returned each time.
    return newInstance(contextProvider.get(), gsonProvider.get());
  }

  public static SettingsPresetCodec_Factory create(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider) {
    return new SettingsPresetCodec_Factory(contextProvider, gsonProvider);
  }

  public static SettingsPresetCodec newInstance(Context context, Gson gson) {
    return new SettingsPresetCodec(context, gson);
  }
}
