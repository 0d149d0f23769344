/*
 * Holds the class-name string that keys KeyModule's map entry, and a field typed to that class.
 */
package com.miratra.mdm.ui.screens.settings;

public final class SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SettingsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.miratra.mdm.ui.screens.settings.SettingsViewModel";
}
