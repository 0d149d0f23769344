/*
 * Creates GoogleAccountIdResolver objects from a Context provider. get() reads one Context on
 * every call and passes it to newInstance(), so each call yields a new resolver. The private
 * constructor leaves create() as the only way to obtain the factory.
 */
package com.miratra.mdm.ui.screens.frpsettings;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class GoogleAccountIdResolver_Factory implements Factory<GoogleAccountIdResolver> {
  private final Provider<Context> contextProvider;

  private GoogleAccountIdResolver_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public GoogleAccountIdResolver get() {
    return newInstance(contextProvider.get());
  }

  public static GoogleAccountIdResolver_Factory create(Provider<Context> contextProvider) {
    return new GoogleAccountIdResolver_Factory(contextProvider);
  }

  public static GoogleAccountIdResolver newInstance(Context context) {
    return new GoogleAccountIdResolver(context);
  }
}
