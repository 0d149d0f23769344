/*
 * Holds the key class name as a string for the key module's boolean map entry.
 */
package com.miratra.mdm.mastercode.ui;

public final class PasswordResetViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static PasswordResetViewModel keepFieldType;

  public static String lazyClassKeyName = "com.miratra.mdm.mastercode.ui.PasswordResetViewModel";
}
