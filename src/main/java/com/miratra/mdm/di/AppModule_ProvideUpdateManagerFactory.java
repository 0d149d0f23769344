/*
 * Builds an UpdateManager from three inputs: a Context, a PreferencesManager and an
 * AppDistributionReporter, each pulled from its own provider and handed to AppModule. The reporter
 * is itself built from a context and a PreferencesManager. So when both providers reuse one
 * manager, the updater and the reporter read and write the same settings.
 */
package com.miratra.mdm.di;

import android.content.Context;

import com.miratra.mdm.data.local.PreferencesManager;
import com.miratra.mdm.utils.update.AppDistributionReporter;
import com.miratra.mdm.utils.update.UpdateManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideUpdateManagerFactory implements Factory<UpdateManager> {
  private final Provider<Context> contextProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  private final Provider<AppDistributionReporter> appDistributionReporterProvider;

  public AppModule_ProvideUpdateManagerFactory(Provider<Context> contextProvider, Provider<PreferencesManager> preferencesManagerProvider, Provider<AppDistributionReporter> appDistributionReporterProvider) {
    this.contextProvider = contextProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
    this.appDistributionReporterProvider = appDistributionReporterProvider;
  }

  @Override
  public UpdateManager get() {
    // Providers are asked in parameter order on every call; this factory caches neither its inputs
    // nor the resulting manager.
    return provideUpdateManager(contextProvider.get(), preferencesManagerProvider.get(), appDistributionReporterProvider.get());
  }

  public static AppModule_ProvideUpdateManagerFactory create(Provider<Context> contextProvider, Provider<PreferencesManager> preferencesManagerProvider, Provider<AppDistributionReporter> appDistributionReporterProvider) {
    return new AppModule_ProvideUpdateManagerFactory(contextProvider, preferencesManagerProvider, appDistributionReporterProvider);
  }

  /**
   * Rejects a null manager with NullPointerException.
   */
  public static UpdateManager provideUpdateManager(Context context, PreferencesManager preferencesManager, AppDistributionReporter appDistributionReporter) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideUpdateManager(context, preferencesManager, appDistributionReporter));
  }
}
