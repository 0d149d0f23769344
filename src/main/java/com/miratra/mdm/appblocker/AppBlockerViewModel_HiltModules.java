/*
 * Registers AppBlockerViewModel with Hilt's view model maps. One module binds the instance into a
 * map keyed by class, and the other puts a marker entry under the same key.
 */
package com.miratra.mdm.appblocker;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AppBlockerViewModel_HiltModules {
  private AppBlockerViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AppBlockerViewModel.class)
    public abstract ViewModel binds(AppBlockerViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Contributes true under the same class key as the binds entry above, so the key appears in a
     * second map of flags alongside the one holding view model instances.
     */
    @Provides
    @IntoMap
    @LazyClassKey(AppBlockerViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
