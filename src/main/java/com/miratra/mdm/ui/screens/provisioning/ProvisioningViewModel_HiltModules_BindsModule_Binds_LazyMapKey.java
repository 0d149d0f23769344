/*
 * Records the name string that keys BindsModule's entry; moving or renaming ProvisioningViewModel
 * means updating it.
 */
package com.miratra.mdm.ui.screens.provisioning;

public final class ProvisioningViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.miratra.mdm.ui.screens.provisioning.ProvisioningViewModel";

  static ProvisioningViewModel keepFieldType;
}
