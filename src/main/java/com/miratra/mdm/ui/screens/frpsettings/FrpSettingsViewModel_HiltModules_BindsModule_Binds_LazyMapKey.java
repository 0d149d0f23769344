/*
 * Holds FrpSettingsViewModel's fully qualified name as the string used for the BindsModule lazy
 * key, with a typed field that keeps the class referenced.
 */
package com.miratra.mdm.ui.screens.frpsettings;

public final class FrpSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static FrpSettingsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.miratra.mdm.ui.screens.frpsettings.FrpSettingsViewModel";
}
