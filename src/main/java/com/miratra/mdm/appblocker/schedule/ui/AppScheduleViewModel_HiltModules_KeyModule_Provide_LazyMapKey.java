/*
 * Records AppScheduleViewModel's fully qualified name as text, matching the key used by
 * KeyModule's @LazyClassKey entry.
 */
package com.miratra.mdm.appblocker.schedule.ui;

public final class AppScheduleViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static AppScheduleViewModel keepFieldType;

  public static String lazyClassKeyName = "com.miratra.mdm.appblocker.schedule.ui.AppScheduleViewModel";
}
