/*
 * Declares two Dagger modules that each add an entry keyed by FirewallViewModel's class: one maps
 * the key to true, the other binds the view model itself into a ViewModel map.
 */
package com.miratra.mdm.firewall.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class FirewallViewModel_HiltModules {
  private FirewallViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {

    private KeyModule() {
    }

    /**
     * Contributes a true value under FirewallViewModel's class key, marking that key as present.
     */
    @Provides
    @IntoMap
    @LazyClassKey(FirewallViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {

    private BindsModule() {
    }

    /**
     * Maps the same class key to the view model, exposing it under the ViewModel supertype.
     */
    @Binds
    @IntoMap
    @LazyClassKey(FirewallViewModel.class)
    public abstract ViewModel binds(FirewallViewModel vm);
  }
}
