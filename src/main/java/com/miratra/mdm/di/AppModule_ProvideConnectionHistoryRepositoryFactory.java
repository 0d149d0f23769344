/*
 * Exposes ConnectionHistoryRepositoryImpl as the ConnectionHistoryRepository interface: get()
 * takes an implementation from its provider and passes it through AppModule's binding method
 * unchanged.
 */
package com.miratra.mdm.di;

import com.miratra.mdm.firewall.data.ConnectionHistoryRepository;
import com.miratra.mdm.firewall.data.ConnectionHistoryRepositoryImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideConnectionHistoryRepositoryFactory implements Factory<ConnectionHistoryRepository> {
  private final Provider<ConnectionHistoryRepositoryImpl> implProvider;

  public AppModule_ProvideConnectionHistoryRepositoryFactory(Provider<ConnectionHistoryRepositoryImpl> implProvider) {
    this.implProvider = implProvider;
  }

  @Override
  public ConnectionHistoryRepository get() {
    // The provider, not this factory, decides whether the implementation is new or reused on each
    // call.
    return provideConnectionHistoryRepository(implProvider.get());
  }

  public static AppModule_ProvideConnectionHistoryRepositoryFactory create(Provider<ConnectionHistoryRepositoryImpl> implProvider) {
    return new AppModule_ProvideConnectionHistoryRepositoryFactory(implProvider);
  }

  /**
   * Lets callers bind without a factory instance. A null from the module becomes a
   * NullPointerException.
   */
  public static ConnectionHistoryRepository provideConnectionHistoryRepository(ConnectionHistoryRepositoryImpl impl) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideConnectionHistoryRepository(impl));
  }
}
