/*
 * Hands out the system DevicePolicyManager by taking a Context from its provider and asking
 * AppModule to look up the service.
 */
package com.miratra.mdm.di;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideDevicePolicyManagerFactory implements Factory<DevicePolicyManager> {
  private final Provider<Context> contextProvider;

  public AppModule_ProvideDevicePolicyManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DevicePolicyManager get() {
    // The context is fetched anew on every call, and nothing is cached in the factory.
    return provideDevicePolicyManager(contextProvider.get());
  }

  public static AppModule_ProvideDevicePolicyManagerFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideDevicePolicyManagerFactory(contextProvider);
  }

  /**
   * A null service lookup ends in NullPointerException rather than a null manager.
   */
  public static DevicePolicyManager provideDevicePolicyManager(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideDevicePolicyManager(context));
  }
}
