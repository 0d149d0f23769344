/*
 * Binds KioskOnlySetupViewModel into the ViewModel map through BindsModule, and adds a true entry
 * under the same class key through KeyModule, so the registered keys can be checked without
 * building the view model.
 */
package com.miratra.mdm.ui.screens.kioskonly;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class KioskOnlySetupViewModel_HiltModules {
  /**
   * The private constructor prevents instances, because the class only groups the two modules.
   */
  private KioskOnlySetupViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(KioskOnlySetupViewModel.class)
    public abstract ViewModel binds(KioskOnlySetupViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(KioskOnlySetupViewModel.class)
    public static boolean provide() {
      // The value is fixed, so the entry only records that the key exists.
      return true;
    }
  }
}
