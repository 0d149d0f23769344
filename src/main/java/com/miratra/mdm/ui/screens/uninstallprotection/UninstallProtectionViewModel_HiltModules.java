/*
 * Registers UninstallProtectionViewModel with Hilt's view-model maps under a lazy class key.
 * KeyModule supplies a marker entry, and BindsModule binds the concrete view model as a ViewModel
 * under that same key.
 */
package com.miratra.mdm.ui.screens.uninstallprotection;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class UninstallProtectionViewModel_HiltModules {
  private UninstallProtectionViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(UninstallProtectionViewModel.class)
    public static boolean provide() {
      // Always true; only the existence of the entry under this class key is used.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(UninstallProtectionViewModel.class)
    public abstract ViewModel binds(UninstallProtectionViewModel vm);
  }
}
