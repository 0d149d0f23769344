/*
 * Holds the lazy class key name for the BindsModule map entry, plus a typed field that keeps the
 * key class referenced.
 */
package com.miratra.mdm.routes.ui;

public final class EmbeddedRoutesViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static EmbeddedRoutesViewModel keepFieldType;

  public static String lazyClassKeyName = "com.miratra.mdm.routes.ui.EmbeddedRoutesViewModel" ;
}
