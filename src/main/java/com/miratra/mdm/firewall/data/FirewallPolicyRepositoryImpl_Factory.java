/*
 * Builds FirewallPolicyRepositoryImpl instances for Dagger from a provided FirewallDao: create
 * stores the DAO provider, get resolves it per call, and newInstance forwards the DAO to the
 * constructor.
 */
package com.miratra.mdm.firewall.data;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FirewallPolicyRepositoryImpl_Factory implements Factory<FirewallPolicyRepositoryImpl> {
  private final Provider<FirewallDao> daoProvider;

  private FirewallPolicyRepositoryImpl_Factory(Provider<FirewallDao> daoProvider) {
    this.daoProvider = daoProvider;
  }

  @Override
  public FirewallPolicyRepositoryImpl get() {
    // No caching here, so a new repository is made on every call.
    return newInstance(daoProvider.get());
  }

  public static FirewallPolicyRepositoryImpl_Factory create(Provider<FirewallDao> daoProvider) {
    return new FirewallPolicyRepositoryImpl_Factory(daoProvider);
  }

  public static FirewallPolicyRepositoryImpl newInstance(FirewallDao dao) {
    return new FirewallPolicyRepositoryImpl(dao);
  }
}
