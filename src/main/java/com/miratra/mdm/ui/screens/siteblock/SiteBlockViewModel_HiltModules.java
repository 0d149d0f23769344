/*
 * Adds SiteBlockViewModel to Hilt's view-model multibindings under a lazy class key. KeyModule
 * contributes a marker entry, and BindsModule exposes the SiteBlockViewModel binding as a
 * ViewModel under the same key.
 */
package com.miratra.mdm.ui.screens.siteblock;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SiteBlockViewModel_HiltModules {
  private SiteBlockViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SiteBlockViewModel.class)
    public static boolean provide() {
      // Constant marker value; the key's presence in the map is what registers the class.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SiteBlockViewModel.class)
    public abstract ViewModel binds(SiteBlockViewModel vm);
  }
}
