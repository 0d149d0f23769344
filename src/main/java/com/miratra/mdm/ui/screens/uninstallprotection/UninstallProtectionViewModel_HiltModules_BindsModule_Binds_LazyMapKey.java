package com.miratra.mdm.ui.screens.uninstallprotection;

/**
 * The lazy string key for scoping {@link UninstallProtectionViewModel} so this is referenced for compile-time.
 */
public final class UninstallProtectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal UninstallProtectionViewModel's fully qualified name, since map lookups match on
   * this string.
   */
  public static String lazyClassKeyName = "com.miratra.mdm.ui.screens.uninstallprotection.UninstallProtectionViewModel";

  /**
   * Never assigned. Its type alone keeps UninstallProtectionViewModel referenced.
   */
  static UninstallProtectionViewModel keepFieldType;
}
