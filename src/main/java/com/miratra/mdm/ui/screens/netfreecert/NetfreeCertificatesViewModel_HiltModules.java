/*
 * Registers NetfreeCertificatesViewModel in two maps under the same class key. KeyModule
 * contributes a true marker, and BindsModule contributes the view model typed as ViewModel.
 */
package com.miratra.mdm.ui.screens.netfreecert;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class NetfreeCertificatesViewModel_HiltModules {
  private NetfreeCertificatesViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(NetfreeCertificatesViewModel.class)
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
    @LazyClassKey(NetfreeCertificatesViewModel.class)
    public abstract ViewModel binds(NetfreeCertificatesViewModel vm);
  }
}
