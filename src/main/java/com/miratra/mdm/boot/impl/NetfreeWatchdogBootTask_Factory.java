/*
 * Builds NetfreeWatchdogBootTask objects from a single Context provider. create stores the
 * provider, and each get() resolves it and passes the Context to newInstance, which calls the task
 * constructor. No other state is kept, and newInstance always uses new, so every call yields a
 * separate task.
 */
package com.miratra.mdm.boot.impl;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NetfreeWatchdogBootTask_Factory implements Factory<NetfreeWatchdogBootTask> {
  private final Provider<Context> contextProvider;

  private NetfreeWatchdogBootTask_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NetfreeWatchdogBootTask get() {
    return newInstance(contextProvider.get());
  }

  public static NetfreeWatchdogBootTask_Factory create(Provider<Context> contextProvider) {
    return new NetfreeWatchdogBootTask_Factory(contextProvider);
  }

  public static NetfreeWatchdogBootTask newInstance(Context context) {
    return new NetfreeWatchdogBootTask(context);
  }
}
