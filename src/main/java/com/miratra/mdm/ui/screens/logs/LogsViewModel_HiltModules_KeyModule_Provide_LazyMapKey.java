/*
 * Records the name string that keys KeyModule's LogsViewModel map entry.
 */
package com.miratra.mdm.ui.screens.logs;

public final class LogsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.miratra.mdm.ui.screens.logs.LogsViewModel";

  static LogsViewModel keepFieldType;
}
