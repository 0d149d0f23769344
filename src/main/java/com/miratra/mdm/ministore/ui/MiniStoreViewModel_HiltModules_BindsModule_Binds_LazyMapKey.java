/*
 * Names MiniStoreViewModel by string as the lazy map key for BindsModule's binding.
 */
package com.miratra.mdm.ministore.ui;

public final class MiniStoreViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static MiniStoreViewModel keepFieldType;

  public static String lazyClassKeyName = "com.miratra.mdm.ministore.ui.MiniStoreViewModel";
}
