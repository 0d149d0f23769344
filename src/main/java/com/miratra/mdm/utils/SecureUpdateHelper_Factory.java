/*
 * Supplies SecureUpdateHelper objects to Dagger. create wraps a Context provider, and each get
 * call asks it for a Context and builds a new helper through newInstance.
 */
package com.miratra.mdm.utils;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SecureUpdateHelper_Factory implements Factory<SecureUpdateHelper> {
  private final Provider<Context> contextProvider;

  private SecureUpdateHelper_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SecureUpdateHelper get() {
    return newInstance(contextProvider.get());
  }

  public static SecureUpdateHelper_Factory create(Provider<Context> contextProvider) {
    return new SecureUpdateHelper_Factory(contextProvider);
  }

  /**
   * Static entry point, so code with a Context at hand can build the helper directly.
   */
  public static SecureUpdateHelper newInstance(Context context) {
    return new SecureUpdateHelper(context);
  }
}
