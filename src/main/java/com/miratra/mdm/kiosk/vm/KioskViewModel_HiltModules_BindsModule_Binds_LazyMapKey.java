/*
 * Holds KioskViewModel's fully qualified name as the string key for the BindsModule map entry.
 */
package com.miratra.mdm.kiosk.vm;

public final class KioskViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.miratra.mdm.kiosk.vm.KioskViewModel";

  static KioskViewModel keepFieldType;
}
