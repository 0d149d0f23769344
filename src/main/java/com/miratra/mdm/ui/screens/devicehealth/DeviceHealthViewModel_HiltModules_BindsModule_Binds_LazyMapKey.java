/*
 * Stores the view model's fully qualified class name as the string form of its lazy map key, plus
 * a typed field that keeps the class referenced.
 */
package com.miratra.mdm.ui.screens.devicehealth;

public final class DeviceHealthViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static DeviceHealthViewModel keepFieldType;

  public static String lazyClassKeyName = "com.miratra.mdm.ui.screens.devicehealth.DeviceHealthViewModel";
}
