/*
 * Builds ReportHistoryStore objects for Dagger from a PreferencesManager. get() reads the
 * preferences provider on every call and passes the result to a new store.
 */
package com.miratra.mdm.report;

import com.miratra.mdm.data.local.PreferencesManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ReportHistoryStore_Factory implements Factory<ReportHistoryStore> {
  private final Provider<PreferencesManager> preferencesProvider;

  private ReportHistoryStore_Factory(Provider<PreferencesManager> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public ReportHistoryStore get() {
    return newInstance(preferencesProvider.get());
  }

  public static ReportHistoryStore_Factory create(Provider<PreferencesManager> preferencesProvider) {
    return new ReportHistoryStore_Factory(preferencesProvider);
  }

  /**
   * Static path for a caller that already holds a PreferencesManager and needs no provider.
   */
  public static ReportHistoryStore newInstance(PreferencesManager preferences) {
    return new ReportHistoryStore(preferences);
  }
}
