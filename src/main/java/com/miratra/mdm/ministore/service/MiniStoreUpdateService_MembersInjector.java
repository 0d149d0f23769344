/*
 * Fills the runner field of an already built MiniStoreUpdateService: create wraps a runner
 * provider, and injectMembers asks that provider for a runner on each call and hands it to
 * injectRunner.
 */
package com.miratra.mdm.ministore.service;

import com.miratra.mdm.ministore.install.MiniStoreUpdateRunner;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class MiniStoreUpdateService_MembersInjector implements MembersInjector<MiniStoreUpdateService> {
  private final Provider<MiniStoreUpdateRunner> runnerProvider;

  private MiniStoreUpdateService_MembersInjector(Provider<MiniStoreUpdateRunner> runnerProvider) {
    this.runnerProvider = runnerProvider;
  }

  @Override
  public void injectMembers(MiniStoreUpdateService instance) {
    // The provider is asked anew on every call, so whether services share one runner depends on
    // how the runner's binding is scoped.
    injectRunner(instance, runnerProvider.get());
  }

  public static MembersInjector<MiniStoreUpdateService> create(
      Provider<MiniStoreUpdateRunner> runnerProvider) {
    return new MiniStoreUpdateService_MembersInjector(runnerProvider);
  }

  public static void injectRunner(MiniStoreUpdateService instance, MiniStoreUpdateRunner runner) {
    // Direct field write, so runner must stay visible within this package for this to compile.
    instance.runner = runner;
  }
}
