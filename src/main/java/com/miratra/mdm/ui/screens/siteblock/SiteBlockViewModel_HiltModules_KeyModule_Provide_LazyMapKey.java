package com.miratra.mdm.ui.screens.siteblock;

/**
 * The lazy string key for scoping {@link SiteBlockViewModel} so this is referenced for compile-time.
 */
public final class SiteBlockViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must equal SiteBlockViewModel's fully qualified name, since map lookups match on this string.
   */
  public static String lazyClassKeyName = "com.miratra.mdm.ui.screens.siteblock.SiteBlockViewModel";

  /**
   * Never assigned. Its type alone keeps SiteBlockViewModel referenced.
   */
  static SiteBlockViewModel keepFieldType;
}
