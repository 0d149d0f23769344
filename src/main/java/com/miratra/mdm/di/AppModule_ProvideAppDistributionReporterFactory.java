/*
 * Builds an AppDistributionReporter by fetching a Context and a PreferencesManager from their
 * providers and handing both to AppModule. The factory keeps no instance of its own, so each get()
 * call builds a fresh reporter; holding a single one is left to whatever wraps the factory.
 */
package com.miratra.mdm.di;

import android.content.Context;

import com.miratra.mdm.data.local.PreferencesManager;
import com.miratra.mdm.utils.update.AppDistributionReporter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideAppDistributionReporterFactory implements Factory<AppDistributionReporter> {
  private final Provider<Context> contextProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  public AppModule_ProvideAppDistributionReporterFactory(Provider<Context> contextProvider, Provider<PreferencesManager> preferencesManagerProvider) {
    this.contextProvider = contextProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  @Override
  public AppDistributionReporter get() {
    // The two providers are asked in parameter order, context first, on every call.
    return provideAppDistributionReporter(contextProvider.get(), preferencesManagerProvider.get());
  }

  public static AppModule_ProvideAppDistributionReporterFactory create(Provider<Context> contextProvider, Provider<PreferencesManager> preferencesManagerProvider) {
    return new AppModule_ProvideAppDistributionReporterFactory(contextProvider, preferencesManagerProvider);
  }

  /**
   * Throws NullPointerException instead of returning a null reporter.
   */
  public static AppDistributionReporter provideAppDistributionReporter(Context context, PreferencesManager preferencesManager) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAppDistributionReporter(context, preferencesManager));
  }
}
