/*
 * Builds PasswordResetViewModel instances for Dagger: each get() call takes a MasterCodeManager
 * from the stored provider and passes it to the constructor through the static newInstance.
 */
package com.miratra.mdm.mastercode.ui;

import com.miratra.mdm.mastercode.MasterCodeManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PasswordResetViewModel_Factory implements Factory<PasswordResetViewModel> {
  private final Provider<MasterCodeManager> masterCodeManagerProvider;

  private PasswordResetViewModel_Factory(Provider<MasterCodeManager> masterCodeManagerProvider) {
    this.masterCodeManagerProvider = masterCodeManagerProvider;
  }

  @Override
  public PasswordResetViewModel get() {
    // The provider is asked again on every call, so whether view models share one manager depends
    // on how that provider is scoped.
    return newInstance(masterCodeManagerProvider.get());
  }

  public static PasswordResetViewModel_Factory create(
      Provider<MasterCodeManager> masterCodeManagerProvider) {
    return new PasswordResetViewModel_Factory(masterCodeManagerProvider);
  }

  public static PasswordResetViewModel newInstance(MasterCodeManager masterCodeManager) {
    return new PasswordResetViewModel(masterCodeManager);
  }
}
