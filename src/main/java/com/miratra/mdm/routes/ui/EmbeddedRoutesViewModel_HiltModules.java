/*
 * Registers EmbeddedRoutesViewModel in Hilt's ViewModel maps through two Dagger modules that use
 * the same lazy class key. KeyModule marks the class as present with a true value, and BindsModule
 * maps the key to the instance typed as ViewModel.
 */
package com.miratra.mdm.routes.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class EmbeddedRoutesViewModel_HiltModules {
  private EmbeddedRoutesViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(EmbeddedRoutesViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(EmbeddedRoutesViewModel.class)
    public abstract ViewModel binds(EmbeddedRoutesViewModel vm);
  }
}
