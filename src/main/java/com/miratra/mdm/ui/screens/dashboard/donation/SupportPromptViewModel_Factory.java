/*
 * Builds SupportPromptViewModel instances from a single SupportPromptSchedule provider. create
 * stores the provider without resolving it, and each get resolves it once and passes the result to
 * newInstance, so every get returns a new view model. newInstance on its own serves callers that
 * already hold a schedule.
 */
package com.miratra.mdm.ui.screens.dashboard.donation;

import com.miratra.mdm.donation.SupportPromptSchedule;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SupportPromptViewModel_Factory implements Factory<SupportPromptViewModel> {
  private final Provider<SupportPromptSchedule> scheduleProvider;

  private SupportPromptViewModel_Factory(Provider<SupportPromptSchedule> scheduleProvider) {
    this.scheduleProvider = scheduleProvider;
  }

  @Override
  public SupportPromptViewModel get() {
    return newInstance(scheduleProvider.get());
  }

  public static SupportPromptViewModel_Factory create(
      Provider<SupportPromptSchedule> scheduleProvider) {
    return new SupportPromptViewModel_Factory(scheduleProvider);
  }

  public static SupportPromptViewModel newInstance(SupportPromptSchedule schedule) {
    return new SupportPromptViewModel(schedule);
  }
}
