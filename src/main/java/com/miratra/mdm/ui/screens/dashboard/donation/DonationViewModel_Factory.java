/*
 * Builds DonationViewModel instances from providers of a Context, a DonationManager and a
 * SupportPromptSchedule. create stores the providers without calling them. Each get resolves all
 * three in that order and passes them to newInstance, which invokes the constructor, so every get
 * returns a new view model.
 */
package com.miratra.mdm.ui.screens.dashboard.donation;

import android.content.Context;

import com.miratra.mdm.donation.DonationManager;
import com.miratra.mdm.donation.SupportPromptSchedule;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DonationViewModel_Factory implements Factory<DonationViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<DonationManager> donationManagerProvider;

  private final Provider<SupportPromptSchedule> supportPromptScheduleProvider;

  private DonationViewModel_Factory(Provider<Context> contextProvider,
      Provider<DonationManager> donationManagerProvider,
      Provider<SupportPromptSchedule> supportPromptScheduleProvider) {
    this.contextProvider = contextProvider;
    this.donationManagerProvider = donationManagerProvider;
    this.supportPromptScheduleProvider = supportPromptScheduleProvider;
  }

  /**
   * If any provider throws, the exception propagates and no view model is built.
   */
  @Override
  public DonationViewModel get() {
    return newInstance(contextProvider.get(), donationManagerProvider.get(), supportPromptScheduleProvider.get());
  }

  public static DonationViewModel_Factory create(Provider<Context> contextProvider,
      Provider<DonationManager> donationManagerProvider,
      Provider<SupportPromptSchedule> supportPromptScheduleProvider) {
    return new DonationViewModel_Factory(contextProvider, donationManagerProvider, supportPromptScheduleProvider);
  }

  /**
   * Lets a caller that already holds the three objects build the view model without providers. No
   * null checks are made here.
   */
  public static DonationViewModel newInstance(Context context, DonationManager donationManager,
      SupportPromptSchedule supportPromptSchedule) {
    return new DonationViewModel(context, donationManager, supportPromptSchedule);
  }
}
