/*
 * Supplies AppDistributionReporter objects to Dagger. create keeps providers for a Context and a
 * PreferencesManager, and each get resolves both and builds a reporter through newInstance. The
 * reporter type is also one of the inputs UpdateManager_Factory takes.
 */
package com.miratra.mdm.utils.update;

import android.content.Context;

import com.miratra.mdm.data.local.PreferencesManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppDistributionReporter_Factory implements Factory<AppDistributionReporter> {
  private final Provider<Context> contextProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  private AppDistributionReporter_Factory(Provider<Context> contextProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    this.contextProvider = contextProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  @Override
  public AppDistributionReporter get() {
    // Context is resolved before PreferencesManager, mirroring the constructor's argument order.
    return newInstance(contextProvider.get(), preferencesManagerProvider.get());
  }

  public static AppDistributionReporter_Factory create(Provider<Context> contextProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    return new AppDistributionReporter_Factory(contextProvider, preferencesManagerProvider);
  }

  public static AppDistributionReporter newInstance(Context context,
      PreferencesManager preferencesManager) {
    return new AppDistributionReporter(context, preferencesManager);
  }
}
