/*
 * Records KioskOnlySetupViewModel's fully qualified name as the BindsModule lazy key string, and
 * its typed field keeps the class referenced.
 */
package com.miratra.mdm.ui.screens.kioskonly;

public final class KioskOnlySetupViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static KioskOnlySetupViewModel keepFieldType;

  public static String lazyClassKeyName = "com.miratra.mdm.ui.screens.kioskonly.KioskOnlySetupViewModel";
}
