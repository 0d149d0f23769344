/*
 * Creates IncompatibleUpdateMemory objects for Dagger: each get() reads a Context from the stored
 * provider and passes it to the static newInstance.
 */
package com.miratra.mdm.ministore.data;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class IncompatibleUpdateMemory_Factory implements Factory<IncompatibleUpdateMemory> {
  private final Provider<Context> contextProvider;

  private IncompatibleUpdateMemory_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public IncompatibleUpdateMemory get() {
    return newInstance(contextProvider.get());
  }

  /**
   * create only stores the provider; no Context is requested until get() runs.
   */
  public static IncompatibleUpdateMemory_Factory create(Provider<Context> contextProvider) {
    return new IncompatibleUpdateMemory_Factory(contextProvider);
  }

  public static IncompatibleUpdateMemory newInstance(Context context) {
    return new IncompatibleUpdateMemory(context);
  }
}
