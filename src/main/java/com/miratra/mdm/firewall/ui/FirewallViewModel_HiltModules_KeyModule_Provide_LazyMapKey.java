package com.miratra.mdm.firewall.ui;

/**
 * Holds the class name used as the lazy map key for the FirewallViewModel key entry.
 */
public final class FirewallViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must match the string in the Binds key holder, since both name FirewallViewModel.
   */
  public static String lazyClassKeyName = "com.miratra.mdm.firewall.ui.FirewallViewModel";

  static FirewallViewModel keepFieldType;
}
