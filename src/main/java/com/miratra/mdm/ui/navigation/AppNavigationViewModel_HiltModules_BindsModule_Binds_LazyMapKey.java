/*
 * Holds the class name string that serves as the lazy key for the ViewModel binding.
 */
package com.miratra.mdm.ui.navigation;

public final class AppNavigationViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static AppNavigationViewModel keepFieldType;

  public static String lazyClassKeyName = "com.miratra.mdm.ui.navigation.AppNavigationViewModel";
}
