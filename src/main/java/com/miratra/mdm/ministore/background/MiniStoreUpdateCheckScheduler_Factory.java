/*
 * Creates MiniStoreUpdateCheckScheduler objects for Dagger: each get() takes an Android Context
 * from its provider and hands it to the constructor through newInstance.
 */
package com.miratra.mdm.ministore.background;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MiniStoreUpdateCheckScheduler_Factory implements Factory<MiniStoreUpdateCheckScheduler> {
  private final Provider<Context> contextProvider;

  private MiniStoreUpdateCheckScheduler_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public MiniStoreUpdateCheckScheduler get() {
    // Each call builds a new scheduler; this factory caches no instance.
    return newInstance(contextProvider.get());
  }

  public static MiniStoreUpdateCheckScheduler_Factory create(Provider<Context> contextProvider) {
    return new MiniStoreUpdateCheckScheduler_Factory(contextProvider);
  }

  public static MiniStoreUpdateCheckScheduler newInstance(Context context) {
    return new MiniStoreUpdateCheckScheduler(context);
  }
}
