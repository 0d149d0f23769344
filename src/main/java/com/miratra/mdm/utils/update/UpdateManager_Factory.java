/*
 * Supplies UpdateManager objects to Dagger from three providers: a Context, a PreferencesManager
 * and an AppDistributionReporter. create stores them, and each get resolves all three in
 * constructor order and passes them to newInstance. The reporter is a type that
 * AppDistributionReporter_Factory builds from a Context and a PreferencesManager.
 */
package com.miratra.mdm.utils.update;

import android.content.Context;

import com.miratra.mdm.data.local.PreferencesManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class UpdateManager_Factory implements Factory<UpdateManager> {
  private final Provider<Context> contextProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  private final Provider<AppDistributionReporter> distributionReporterProvider;

  private UpdateManager_Factory(Provider<Context> contextProvider,
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<AppDistributionReporter> distributionReporterProvider) {
    this.contextProvider = contextProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
    this.distributionReporterProvider = distributionReporterProvider;
  }

  @Override
  public UpdateManager get() {
    // The providers are queried in the order Context, PreferencesManager, reporter. If any of them
    // throws, the later ones are not called and no UpdateManager is created.
    return newInstance(contextProvider.get(), preferencesManagerProvider.get(), distributionReporterProvider.get());
  }

  public static UpdateManager_Factory create(Provider<Context> contextProvider,
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<AppDistributionReporter> distributionReporterProvider) {
    return new UpdateManager_Factory(contextProvider, preferencesManagerProvider, distributionReporterProvider);
  }

  /**
   * Static, so the manager can be built from dependencies that are already resolved, without a
   * factory object.
   */
  public static UpdateManager newInstance(Context context, PreferencesManager preferencesManager,
      AppDistributionReporter distributionReporter) {
    return new UpdateManager(context, preferencesManager, distributionReporter);
  }
}
