/*
 * Holds the class name string under which the binds entry is keyed; the null static field only
 * carries AppBlockerViewModel as its declared type.
 */
package com.miratra.mdm.appblocker;

public final class AppBlockerViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.miratra.mdm.appblocker.AppBlockerViewModel";

  @SuppressWarnings("unused")
  static AppBlockerViewModel keepFieldType = null;
}
