/*
 * Builds ReportIssueViewModel instances for the Dagger graph. create wraps five providers in a
 * factory, and each get pulls one value from each provider and hands them to newInstance, which
 * calls the view model constructor. The constructor is private, so create is the only way to
 * obtain a factory. newInstance lets code that already holds the five dependencies build the view
 * model without any providers.
 */
package com.miratra.mdm.ui.screens.report;

import com.miratra.mdm.ministore.play.DeviceGoogleAccounts;
import com.miratra.mdm.ministore.play.PlayAccountSession;
import com.miratra.mdm.report.ReportApiClient;
import com.miratra.mdm.report.ReportHistoryStore;
import com.miratra.mdm.utils.log.LogReportBuilder;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ReportIssueViewModel_Factory implements Factory<ReportIssueViewModel> {
  /**
   * Supplies the log report builder, the first constructor argument; the five provider fields are
   * set once here and never reassigned.
   */
  private final Provider<LogReportBuilder> reportBuilderProvider;

  private final Provider<ReportApiClient> apiClientProvider;

  private final Provider<DeviceGoogleAccounts> deviceAccountsProvider;

  private final Provider<PlayAccountSession> playSessionProvider;

  private final Provider<ReportHistoryStore> historyProvider;

  private ReportIssueViewModel_Factory(Provider<LogReportBuilder> reportBuilderProvider,
      Provider<ReportApiClient> apiClientProvider,
      Provider<DeviceGoogleAccounts> deviceAccountsProvider,
      Provider<PlayAccountSession> playSessionProvider,
      Provider<ReportHistoryStore> historyProvider) {
    this.reportBuilderProvider = reportBuilderProvider;
    this.apiClientProvider = apiClientProvider;
    this.deviceAccountsProvider = deviceAccountsProvider;
    this.playSessionProvider = playSessionProvider;
    this.historyProvider = historyProvider;
  }

  @Override
  public ReportIssueViewModel get() {
    // Each call asks all five providers for a value, left to right, so whether these dependencies
    // are shared or fresh depends on their own bindings, not on this factory.
    return newInstance(reportBuilderProvider.get(), apiClientProvider.get(), deviceAccountsProvider.get(), playSessionProvider.get(), historyProvider.get());
  }

  public static ReportIssueViewModel_Factory create(
      Provider<LogReportBuilder> reportBuilderProvider,
      Provider<ReportApiClient> apiClientProvider,
      Provider<DeviceGoogleAccounts> deviceAccountsProvider,
      Provider<PlayAccountSession> playSessionProvider,
      Provider<ReportHistoryStore> historyProvider) {
    return new ReportIssueViewModel_Factory(reportBuilderProvider, apiClientProvider, deviceAccountsProvider, playSessionProvider, historyProvider);
  }

  public static ReportIssueViewModel newInstance(LogReportBuilder reportBuilder,
      ReportApiClient apiClient, DeviceGoogleAccounts deviceAccounts, PlayAccountSession playSession,
      ReportHistoryStore history) {
    return new ReportIssueViewModel(reportBuilder, apiClient, deviceAccounts, playSession, history);
  }
}
