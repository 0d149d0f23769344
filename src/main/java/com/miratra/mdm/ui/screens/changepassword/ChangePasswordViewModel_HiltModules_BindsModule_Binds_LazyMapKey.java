/*
 * Names ChangePasswordViewModel by its fully qualified class string, used as the lazy key for its
 * ViewModel binding.
 */
package com.miratra.mdm.ui.screens.changepassword;

public final class ChangePasswordViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ChangePasswordViewModel keepFieldType;

  public static String lazyClassKeyName = "com.miratra.mdm.ui.screens.changepassword.ChangePasswordViewModel";
}
