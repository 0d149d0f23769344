/*
 * Registers DeviceHealthViewModel under its class key in two maps. BindsModule maps the key to the
 * view model itself, typed as ViewModel. KeyModule maps the same key to true, so the set of
 * registered view model classes can be read without constructing any of them.
 */
package com.miratra.mdm.ui.screens.devicehealth;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DeviceHealthViewModel_HiltModules {
  /**
   * The private constructor prevents instances, because the outer class only groups the two nested
   * modules.
   */
  private DeviceHealthViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(DeviceHealthViewModel.class)
    public abstract ViewModel binds(DeviceHealthViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DeviceHealthViewModel.class)
    public static boolean provide() {
      // Only the presence of the key matters, so the value is always true.
      return true;
    }
  }
}
