/*
 * Creates ClassicAdbChannelOpener objects for Dagger. get() draws a Context from the stored
 * provider and passes it to the opener's constructor, which gives a new opener on each call.
 */
package com.miratra.mdm.provisioning.adb;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ClassicAdbChannelOpener_Factory implements Factory<ClassicAdbChannelOpener> {
  private final Provider<Context> contextProvider;

  private ClassicAdbChannelOpener_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ClassicAdbChannelOpener get() {
    return newInstance(contextProvider.get());
  }

  public static ClassicAdbChannelOpener_Factory create(Provider<Context> contextProvider) {
    return new ClassicAdbChannelOpener_Factory(contextProvider);
  }

  /**
   * Needs no provider: the caller passes the Context directly.
   */
  public static ClassicAdbChannelOpener newInstance(Context context) {
    return new ClassicAdbChannelOpener(context);
  }
}
