/*
 * Holds the key name string for KeyModule's map entry, plus a typed field that keeps the class
 * referenced.
 */
package com.miratra.mdm.routes.ui;

public final class EmbeddedRoutesViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static EmbeddedRoutesViewModel keepFieldType;

  public static String lazyClassKeyName = "com.miratra.mdm.routes.ui.EmbeddedRoutesViewModel" ;
}
