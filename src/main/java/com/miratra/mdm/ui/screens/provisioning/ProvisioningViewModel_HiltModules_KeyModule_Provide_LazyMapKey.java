/*
 * Records the name string that keys KeyModule's entry; it must stay equal to
 * ProvisioningViewModel's fully qualified name.
 */
package com.miratra.mdm.ui.screens.provisioning;

public final class ProvisioningViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.miratra.mdm.ui.screens.provisioning.ProvisioningViewModel";

  static ProvisioningViewModel keepFieldType;
}
