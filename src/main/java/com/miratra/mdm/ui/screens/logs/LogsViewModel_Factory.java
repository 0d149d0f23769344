/*
 * Builds LogsViewModel instances for injection: get() pulls a LogReportBuilder from the stored
 * provider and hands it to the constructor through newInstance.
 */
package com.miratra.mdm.ui.screens.logs;

import com.miratra.mdm.utils.log.LogReportBuilder;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LogsViewModel_Factory implements Factory<LogsViewModel> {
  private final Provider<LogReportBuilder> reportBuilderProvider;

  private LogsViewModel_Factory(Provider<LogReportBuilder> reportBuilderProvider) {
    this.reportBuilderProvider = reportBuilderProvider;
  }

  @Override
  public LogsViewModel get() {
    // The provider is asked again on every call, and newInstance always constructs a new view
    // model.
    return newInstance(reportBuilderProvider.get());
  }

  public static LogsViewModel_Factory create(Provider<LogReportBuilder> reportBuilderProvider) {
    return new LogsViewModel_Factory(reportBuilderProvider);
  }

  public static LogsViewModel newInstance(LogReportBuilder reportBuilder) {
    return new LogsViewModel(reportBuilder);
  }
}
