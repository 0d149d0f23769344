/*
 * Hands out the system ConnectivityManager by taking a Context from its provider and asking
 * AppModule to look up the service.
 */
package com.miratra.mdm.di;

import android.content.Context;
import android.net.ConnectivityManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Holds only the context provider; no manager is cached here.
 */
public final class AppModule_ProvideConnectivityManagerFactory implements Factory<ConnectivityManager> {
  private final Provider<Context> contextProvider;

  public AppModule_ProvideConnectivityManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ConnectivityManager get() {
    return provideConnectivityManager(contextProvider.get());
  }

  public static AppModule_ProvideConnectivityManagerFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideConnectivityManagerFactory(contextProvider);
  }

  /**
   * If the service lookup yields null, this throws NullPointerException instead of injecting null
   * into consumers.
   */
  public static ConnectivityManager provideConnectivityManager(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideConnectivityManager(context));
  }
}
