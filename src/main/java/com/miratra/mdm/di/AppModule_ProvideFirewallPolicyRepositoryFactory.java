/*
 * Exposes FirewallPolicyRepositoryImpl as the FirewallPolicyRepository interface by passing the
 * implementation from its provider through AppModule's binding method, which returns it as is.
 */
package com.miratra.mdm.di;

import com.miratra.mdm.firewall.data.FirewallPolicyRepository;
import com.miratra.mdm.firewall.data.FirewallPolicyRepositoryImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideFirewallPolicyRepositoryFactory implements Factory<FirewallPolicyRepository> {
  private final Provider<FirewallPolicyRepositoryImpl> implProvider;

  public AppModule_ProvideFirewallPolicyRepositoryFactory(Provider<FirewallPolicyRepositoryImpl> implProvider) {
    this.implProvider = implProvider;
  }

  @Override
  public FirewallPolicyRepository get() {
    // No copy or wrapper is made; consumers of the interface receive the exact object the provider
    // produced.
    return provideFirewallPolicyRepository(implProvider.get());
  }

  public static AppModule_ProvideFirewallPolicyRepositoryFactory create(Provider<FirewallPolicyRepositoryImpl> implProvider) {
    return new AppModule_ProvideFirewallPolicyRepositoryFactory(implProvider);
  }

  /**
   * Static, so the binding can be used without building a factory. A null is rejected with
   * NullPointerException.
   */
  public static FirewallPolicyRepository provideFirewallPolicyRepository(FirewallPolicyRepositoryImpl impl) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideFirewallPolicyRepository(impl));
  }
}
