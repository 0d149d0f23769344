/*
 * Stores WelcomeViewModel's fully qualified name as the KeyModule map key string.
 */
package com.miratra.mdm.ui.screens.welcome;

public final class WelcomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.miratra.mdm.ui.screens.welcome.WelcomeViewModel";

  static WelcomeViewModel keepFieldType = null;
}
