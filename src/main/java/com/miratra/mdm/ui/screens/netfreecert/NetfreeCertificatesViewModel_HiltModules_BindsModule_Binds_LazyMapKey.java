/*
 * Records the name string keying BindsModule's map entry; it has to equal
 * NetfreeCertificatesViewModel's fully qualified name.
 */
package com.miratra.mdm.ui.screens.netfreecert;

public final class NetfreeCertificatesViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.miratra.mdm.ui.screens.netfreecert.NetfreeCertificatesViewModel";

  static NetfreeCertificatesViewModel keepFieldType;
}
