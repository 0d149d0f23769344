/*
 * Registers PlayLoginViewModel in Hilt's view model maps. BindsModule maps the class key to the
 * injected instance typed as ViewModel, and KeyModule maps the same key to true.
 */
package com.miratra.mdm.ministore.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PlayLoginViewModel_HiltModules {
  private PlayLoginViewModel_HiltModules() {
  }

  @Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds adds no construction code, and the view model itself is built through its own factory.
     */
    @Binds
    @IntoMap
    @LazyClassKey(PlayLoginViewModel.class)
    public abstract ViewModel binds(PlayLoginViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value is always true, so the entry marks the class as present in the map and carries no
     * other information.
     */
    @Provides
    @IntoMap
    @LazyClassKey(PlayLoginViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
