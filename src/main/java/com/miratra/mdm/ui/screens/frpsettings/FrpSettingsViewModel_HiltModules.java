/*
 * Adds FrpSettingsViewModel to a ViewModel map through BindsModule, and adds a true marker under
 * the same class key through KeyModule. The keys can then be listed without creating the view
 * model.
 */
package com.miratra.mdm.ui.screens.frpsettings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class FrpSettingsViewModel_HiltModules {
  /**
   * The private constructor prevents instances, because the class only holds the nested modules.
   */
  private FrpSettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(FrpSettingsViewModel.class)
    public abstract ViewModel binds(FrpSettingsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(FrpSettingsViewModel.class)
    public static boolean provide() {
      // The map value is constant, because only the key identifies the view model.
      return true;
    }
  }
}
