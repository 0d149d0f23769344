/*
 * Registers LogsViewModel in two maps keyed by the same class. KeyModule adds a constant true
 * entry, and BindsModule adds the view model itself, exposed as a ViewModel.
 */
package com.miratra.mdm.ui.screens.logs;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class LogsViewModel_HiltModules {
  private LogsViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(LogsViewModel.class)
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
    @LazyClassKey(LogsViewModel.class)
    public abstract ViewModel binds(LogsViewModel vm);
  }
}
