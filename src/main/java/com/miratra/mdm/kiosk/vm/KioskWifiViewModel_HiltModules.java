/*
 * Registers KioskWifiViewModel in class-keyed multibinding maps. BindsModule maps its class key to
 * the injected instance typed as ViewModel. KeyModule stores a true value under the same key in a
 * Boolean map.
 */
package com.miratra.mdm.kiosk.vm;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class KioskWifiViewModel_HiltModules {
  private KioskWifiViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(KioskWifiViewModel.class)
    public abstract ViewModel binds(KioskWifiViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(KioskWifiViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
