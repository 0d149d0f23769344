package com.miratra.mdm.ui.screens.setup;

/**
 * The lazy string key for scoping {@link SetupViewModel} so this is referenced for compile-time.
 */
public final class SetupViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal SetupViewModel's fully qualified name, since lookups match on this string.
   */
  public static String lazyClassKeyName = "com.miratra.mdm.ui.screens.setup.SetupViewModel";

  /**
   * Never assigned. Its type alone keeps SetupViewModel referenced.
   */
  static SetupViewModel keepFieldType;
}
