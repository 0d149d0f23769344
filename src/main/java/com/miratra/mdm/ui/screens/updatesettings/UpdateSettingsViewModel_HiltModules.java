/*
 * Holds two Dagger modules keyed by UpdateSettingsViewModel's class. BindsModule puts the view
 * model into a map of ViewModel bindings. KeyModule puts the value true under the same key into a
 * boolean map.
 */
package com.miratra.mdm.ui.screens.updatesettings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Registers this ViewModel in Hilt's ViewModel map.
 */
public final class UpdateSettingsViewModel_HiltModules {
  private UpdateSettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(UpdateSettingsViewModel.class)
    public abstract ViewModel binds(UpdateSettingsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(UpdateSettingsViewModel.class)
    public static boolean provide() {
      // The value is always true, so this map entry carries its information only through its key.
      return true;
    }
  }
}
