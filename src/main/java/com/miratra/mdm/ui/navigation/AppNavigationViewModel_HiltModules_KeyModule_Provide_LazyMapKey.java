/*
 * Holds the class name string that serves as the lazy key for the true-marker binding.
 */
package com.miratra.mdm.ui.navigation;

public final class AppNavigationViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static AppNavigationViewModel keepFieldType;

  public static String lazyClassKeyName = "com.miratra.mdm.ui.navigation.AppNavigationViewModel";
}
