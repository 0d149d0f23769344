/*
 * Holds UpdateSettingsViewModel's fully qualified name as the BindsModule map key, plus a field
 * typed by that class.
 */
package com.miratra.mdm.ui.screens.updatesettings;

public final class UpdateSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.miratra.mdm.ui.screens.updatesettings.UpdateSettingsViewModel";

  static UpdateSettingsViewModel keepFieldType = null;
}
