/*
 * Builds ConnectionHistoryRepositoryImpl instances for Dagger from a provided FirewallDao: create
 * stores the DAO provider, get resolves it per call, and newInstance passes the DAO straight to
 * the constructor.
 */
package com.miratra.mdm.firewall.data;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ConnectionHistoryRepositoryImpl_Factory implements Factory<ConnectionHistoryRepositoryImpl> {
  private final Provider<FirewallDao> daoProvider;

  private ConnectionHistoryRepositoryImpl_Factory(Provider<FirewallDao> daoProvider) {
    this.daoProvider = daoProvider;
  }

  @Override
  public ConnectionHistoryRepositoryImpl get() {
    // A fresh repository is constructed on each call; any sharing comes from the scope that wraps
    // this factory.
    return newInstance(daoProvider.get());
  }

  public static ConnectionHistoryRepositoryImpl_Factory create(
      Provider<FirewallDao> daoProvider) {
    return new ConnectionHistoryRepositoryImpl_Factory(daoProvider);
  }

  public static ConnectionHistoryRepositoryImpl newInstance(FirewallDao dao) {
    return new ConnectionHistoryRepositoryImpl(dao);
  }
}
