/*
 * Pairs the KeyModule lazy class key with DonationViewModel's class name string and a field that
 * is never assigned.
 */
package com.miratra.mdm.ui.screens.dashboard.donation;

public final class DonationViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.miratra.mdm.ui.screens.dashboard.donation.DonationViewModel";

  static DonationViewModel keepFieldType;
}
