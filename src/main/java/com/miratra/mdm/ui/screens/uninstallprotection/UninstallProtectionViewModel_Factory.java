/*
 * Creates UninstallProtectionViewModel for Dagger from two Providers, one for the context and one
 * for UninstallProtectionManager. create() stores them, get() resolves both and passes them
 * through newInstance, and the factory keeps no instance between calls.
 */
package com.miratra.mdm.ui.screens.uninstallprotection;

import android.content.Context;

import com.miratra.mdm.security.UninstallProtectionManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class UninstallProtectionViewModel_Factory implements Factory<UninstallProtectionViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<UninstallProtectionManager> managerProvider;

  private UninstallProtectionViewModel_Factory(Provider<Context> contextProvider,
      Provider<UninstallProtectionManager> managerProvider) {
    this.contextProvider = contextProvider;
    this.managerProvider = managerProvider;
  }

  @Override
  public UninstallProtectionViewModel get() {
    // Context comes first and the manager second, matching the constructor; each call returns a
    // new view model.
    return newInstance(contextProvider.get(), managerProvider.get());
  }

  public static UninstallProtectionViewModel_Factory create(Provider<Context> contextProvider,
      Provider<UninstallProtectionManager> managerProvider) {
    return new UninstallProtectionViewModel_Factory(contextProvider, managerProvider);
  }

  public static UninstallProtectionViewModel newInstance(Context context,
      UninstallProtectionManager manager) {
    return new UninstallProtectionViewModel(context, manager);
  }
}
