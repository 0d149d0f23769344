/*
 * Puts ProvisioningViewModel into two class-keyed maps. KeyModule adds a constant true marker, and
 * BindsModule adds the view model as a ViewModel, both under the same key.
 */
package com.miratra.mdm.ui.screens.provisioning;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ProvisioningViewModel_HiltModules {
  private ProvisioningViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ProvisioningViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Declares, without a body, that the injected ProvisioningViewModel is served as the ViewModel
     * for this key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ProvisioningViewModel.class)
    public abstract ViewModel binds(ProvisioningViewModel vm);
  }
}
