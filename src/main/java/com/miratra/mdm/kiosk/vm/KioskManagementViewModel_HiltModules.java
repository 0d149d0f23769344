/*
 * Registers KioskManagementViewModel in two Dagger map multibindings keyed lazily by its class.
 * One entry maps the key to the view model as a ViewModel, and the other maps it to a boolean.
 */
package com.miratra.mdm.kiosk.vm;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class KioskManagementViewModel_HiltModules {
  private KioskManagementViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(KioskManagementViewModel.class)
    public abstract ViewModel binds(KioskManagementViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Always returns true, so every entry in this map holds the same value.
     */
    @Provides
    @IntoMap
    @LazyClassKey(KioskManagementViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
