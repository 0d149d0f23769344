/*
 * Provides LocalAdbClient objects for Dagger. Each get() call reads the Context provider and
 * constructs a new client from that value; nothing is cached.
 */
package com.miratra.mdm.provisioning.adb;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LocalAdbClient_Factory implements Factory<LocalAdbClient> {
  private final Provider<Context> contextProvider;

  private LocalAdbClient_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LocalAdbClient get() {
    return newInstance(contextProvider.get());
  }

  public static LocalAdbClient_Factory create(Provider<Context> contextProvider) {
    return new LocalAdbClient_Factory(contextProvider);
  }

  /**
   * Static entry that constructs a client from a Context the caller already holds.
   */
  public static LocalAdbClient newInstance(Context context) {
    return new LocalAdbClient(context);
  }
}
