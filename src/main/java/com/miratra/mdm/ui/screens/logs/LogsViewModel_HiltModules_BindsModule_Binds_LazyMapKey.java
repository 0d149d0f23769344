/*
 * Records the name string that keys BindsModule's LogsViewModel map entry.
 */
package com.miratra.mdm.ui.screens.logs;

public final class LogsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.miratra.mdm.ui.screens.logs.LogsViewModel";

  static LogsViewModel keepFieldType;
}
