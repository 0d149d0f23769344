/*
 * Records the name string keying KeyModule's map entry; it has to equal
 * NetfreeCertificatesViewModel's fully qualified name.
 */
package com.miratra.mdm.ui.screens.netfreecert;

public final class NetfreeCertificatesViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.miratra.mdm.ui.screens.netfreecert.NetfreeCertificatesViewModel";

  static NetfreeCertificatesViewModel keepFieldType;
}
