/*
 * Holds the class-name string that keys KeyModule's map entry, and a field typed to that class.
 */
package com.miratra.mdm.ui.screens.securedns;

public final class SecureDnsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SecureDnsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.miratra.mdm.ui.screens.securedns.SecureDnsViewModel";
}
