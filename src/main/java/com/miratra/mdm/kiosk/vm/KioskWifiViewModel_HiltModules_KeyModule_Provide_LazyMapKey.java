/*
 * Holds KioskWifiViewModel's fully qualified name as the string key for the KeyModule map entry.
 */
package com.miratra.mdm.kiosk.vm;

public final class KioskWifiViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.miratra.mdm.kiosk.vm.KioskWifiViewModel";

  static KioskWifiViewModel keepFieldType;
}
