/*
 * Creates KioskMemoryCleaner objects for Dagger from a single Context provider; get reads the
 * provider on every call and forwards the value through newInstance to the constructor.
 */
package com.miratra.mdm.kiosk.utils;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class KioskMemoryCleaner_Factory implements Factory<KioskMemoryCleaner> {
  private final Provider<Context> contextProvider;

  private KioskMemoryCleaner_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public KioskMemoryCleaner get() {
    return newInstance(contextProvider.get());
  }

  public static KioskMemoryCleaner_Factory create(Provider<Context> contextProvider) {
    return new KioskMemoryCleaner_Factory(contextProvider);
  }

  /**
   * Can be used directly when a Context is already available.
   */
  public static KioskMemoryCleaner newInstance(Context context) {
    return new KioskMemoryCleaner(context);
  }
}
