/*
 * Holds two Dagger modules that register ReportIssueViewModel under its class key. BindsModule
 * maps that key to the view model itself as a ViewModel, and KeyModule maps the same key to true,
 * so the class is marked as present.
 */
package com.miratra.mdm.ui.screens.report;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ReportIssueViewModel_HiltModules {
  private ReportIssueViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ReportIssueViewModel.class)
    public abstract ViewModel binds(ReportIssueViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ReportIssueViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
