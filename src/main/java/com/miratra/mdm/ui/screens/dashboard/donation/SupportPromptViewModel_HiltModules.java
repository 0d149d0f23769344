/*
 * Registers SupportPromptViewModel under one class key in two map multibindings. BindsModule maps
 * the key to the ViewModel binding and KeyModule maps it to true. The outer class only groups
 * these two modules and has a private constructor.
 */
package com.miratra.mdm.ui.screens.dashboard.donation;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SupportPromptViewModel_HiltModules {
  private SupportPromptViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SupportPromptViewModel.class)
    public abstract ViewModel binds(SupportPromptViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SupportPromptViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
