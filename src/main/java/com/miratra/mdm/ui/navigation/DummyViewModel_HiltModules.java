/*
 * Registers DummyViewModel through two modules that both use its fully qualified class name as a
 * string. BindsModule puts the view model into a map of ViewModel bindings under that key.
 * KeyModule adds the same key to a set of strings.
 */
package com.miratra.mdm.ui.navigation;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class DummyViewModel_HiltModules {
  private DummyViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.miratra.mdm.ui.navigation.DummyViewModel")
    public abstract ViewModel binds(DummyViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // This literal matches the StringKey on binds; both are plain strings, so renaming or moving
      // DummyViewModel requires updating both by hand.
      return "com.miratra.mdm.ui.navigation.DummyViewModel";
    }
  }
}
