/*
 * Records KioskOnlySetupViewModel's class name for the KeyModule lazy key, and its typed field
 * keeps the class referenced.
 */
package com.miratra.mdm.ui.screens.kioskonly;

public final class KioskOnlySetupViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static KioskOnlySetupViewModel keepFieldType;

  public static String lazyClassKeyName = "com.miratra.mdm.ui.screens.kioskonly.KioskOnlySetupViewModel";
}
