/*
 * Holds this view model's fully qualified class name as a mutable static string.
 */
package com.miratra.mdm.kiosk.vm;

public final class KioskManagementViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.miratra.mdm.kiosk.vm.KioskManagementViewModel";

  static KioskManagementViewModel keepFieldType;
}
