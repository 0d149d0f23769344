/*
 * Stores DeviceHealthViewModel's class name as the KeyModule map key string, and its typed field
 * keeps the class referenced.
 */
package com.miratra.mdm.ui.screens.devicehealth;

public final class DeviceHealthViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static DeviceHealthViewModel keepFieldType;

  public static String lazyClassKeyName = "com.miratra.mdm.ui.screens.devicehealth.DeviceHealthViewModel";
}
