/*
 * Holds FrpSettingsViewModel's class name for the KeyModule lazy key, and its typed field keeps
 * the class referenced.
 */
package com.miratra.mdm.ui.screens.frpsettings;

public final class FrpSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static FrpSettingsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.miratra.mdm.ui.screens.frpsettings.FrpSettingsViewModel";
}
