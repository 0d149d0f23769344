/*
 * Pairs the BindsModule lazy class key with DashboardViewModel's class name as a string and a
 * field of that type.
 */
package com.miratra.mdm.ui.screens.dashboard;

public final class DashboardViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.miratra.mdm.ui.screens.dashboard.DashboardViewModel";

  static DashboardViewModel keepFieldType;
}
