/*
 * Builds KioskDnsFilterBootTask objects from a single Context provider. create stores the
 * provider, and each get() resolves it and passes the Context to newInstance, which calls the task
 * constructor. No other state is kept, and newInstance always uses new, so every call yields a
 * separate task.
 */
package com.miratra.mdm.boot.impl;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class KioskDnsFilterBootTask_Factory implements Factory<KioskDnsFilterBootTask> {
  private final Provider<Context> contextProvider;

  private KioskDnsFilterBootTask_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public KioskDnsFilterBootTask get() {
    return newInstance(contextProvider.get());
  }

  public static KioskDnsFilterBootTask_Factory create(Provider<Context> contextProvider) {
    return new KioskDnsFilterBootTask_Factory(contextProvider);
  }

  public static KioskDnsFilterBootTask newInstance(Context context) {
    return new KioskDnsFilterBootTask(context);
  }
}
