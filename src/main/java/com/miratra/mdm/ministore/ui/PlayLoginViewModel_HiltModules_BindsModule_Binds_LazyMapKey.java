/*
 * Names PlayLoginViewModel by string as the lazy map key for BindsModule's binding.
 */
package com.miratra.mdm.ministore.ui;

public final class PlayLoginViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static PlayLoginViewModel keepFieldType;

  public static String lazyClassKeyName = "com.miratra.mdm.ministore.ui.PlayLoginViewModel";
}
