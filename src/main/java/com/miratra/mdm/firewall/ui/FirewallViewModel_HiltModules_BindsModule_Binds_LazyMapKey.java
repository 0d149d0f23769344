package com.miratra.mdm.firewall.ui;

/**
 * Holds the class name used as the lazy map key for the FirewallViewModel binding.
 */
public final class FirewallViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal FirewallViewModel's fully qualified name, because the lazy key is matched by this
   * string.
   */
  public static String lazyClassKeyName = "com.miratra.mdm.firewall.ui.FirewallViewModel";

  static FirewallViewModel keepFieldType;
}
