/*
 * Declares two Dagger modules that register AppScheduleViewModel under a class-name key. KeyModule
 * puts a Boolean into a map of keys, and BindsModule puts the injected view model into a map of
 * ViewModel instances. Both use @LazyClassKey on the same class, so the two entries line up under
 * one key.
 */
package com.miratra.mdm.appblocker.schedule.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * The Hilt-generated modules for injecting {@link AppScheduleViewModel}.
 */
public final class AppScheduleViewModel_HiltModules {
  private AppScheduleViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AppScheduleViewModel.class)
    public static boolean provide() {
      // The value carries no information; only the presence of the key in the map matters.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binding the concrete view model as ViewModel lets the map hold it under the common
     * supertype.
     */
    @Binds
    @IntoMap
    @LazyClassKey(AppScheduleViewModel.class)
    public abstract ViewModel binds(AppScheduleViewModel vm);
  }
}
