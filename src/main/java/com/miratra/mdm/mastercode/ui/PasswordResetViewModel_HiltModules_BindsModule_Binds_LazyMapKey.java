/*
 * Holds the key class name as a string for the ViewModel map binding.
 */
package com.miratra.mdm.mastercode.ui;

public final class PasswordResetViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static PasswordResetViewModel keepFieldType;

  public static String lazyClassKeyName = "com.miratra.mdm.mastercode.ui.PasswordResetViewModel";
}
