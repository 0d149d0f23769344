/*
 * Builds UpdateSettingsViewModel objects for dependency injection. create wraps a Context provider
 * and a PreferencesManager provider once. Each get call then pulls one of each from them and
 * passes both to newInstance, which runs the constructor.
 */
package com.miratra.mdm.ui.screens.updatesettings;

import android.content.Context;

import com.miratra.mdm.data.local.PreferencesManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class UpdateSettingsViewModel_Factory implements Factory<UpdateSettingsViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  private UpdateSettingsViewModel_Factory(Provider<Context> contextProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    this.contextProvider = contextProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  @Override
  public UpdateSettingsViewModel get() {
    // Both providers are read here rather than in the constructor, so no dependency is looked up
    // until a view model is actually requested.
    return newInstance(contextProvider.get(), preferencesManagerProvider.get());
  }

  public static UpdateSettingsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    return new UpdateSettingsViewModel_Factory(contextProvider, preferencesManagerProvider);
  }

  /**
   * Static, so code that already holds a Context and PreferencesManager can build the view model
   * without a factory object; get also goes through here.
   */
  public static UpdateSettingsViewModel newInstance(Context context,
      PreferencesManager preferencesManager) {
    return new UpdateSettingsViewModel(context, preferencesManager);
  }
}
