/*
 * Registers AppNavigationViewModel in two Dagger map multibindings, both keyed lazily by its
 * class. One maps the key to the instance as a ViewModel, and the other maps it to a true marker.
 */
package com.miratra.mdm.ui.navigation;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AppNavigationViewModel_HiltModules {
  private AppNavigationViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AppNavigationViewModel.class)
    public abstract ViewModel binds(AppNavigationViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value is always true, so the map entry's key carries the meaning.
     */
    @Provides
    @IntoMap
    @LazyClassKey(AppNavigationViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
