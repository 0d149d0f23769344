/*
 * Creates SystemIndicatorsManager objects for Dagger from one Context provider; get reads that
 * provider on every call and passes the value to the constructor through newInstance.
 */
package com.miratra.mdm.kiosk.utils;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SystemIndicatorsManager_Factory implements Factory<SystemIndicatorsManager> {
  private final Provider<Context> contextProvider;

  private SystemIndicatorsManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SystemIndicatorsManager get() {
    // A new manager is built on each call, and no instance is cached here.
    return newInstance(contextProvider.get());
  }

  public static SystemIndicatorsManager_Factory create(Provider<Context> contextProvider) {
    return new SystemIndicatorsManager_Factory(contextProvider);
  }

  public static SystemIndicatorsManager newInstance(Context context) {
    return new SystemIndicatorsManager(context);
  }
}
