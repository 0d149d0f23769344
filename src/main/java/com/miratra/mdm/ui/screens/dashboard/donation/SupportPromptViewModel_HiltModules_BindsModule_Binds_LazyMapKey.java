/*
 * Pairs the BindsModule lazy class key with SupportPromptViewModel's class name string and a field
 * of that type.
 */
package com.miratra.mdm.ui.screens.dashboard.donation;

public final class SupportPromptViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.miratra.mdm.ui.screens.dashboard.donation.SupportPromptViewModel";

  static SupportPromptViewModel keepFieldType;
}
