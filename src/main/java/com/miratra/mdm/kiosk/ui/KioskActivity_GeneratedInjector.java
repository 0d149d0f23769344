/*
 * Declares one entry point for filling in a KioskActivity instance's injected members.
 */
package com.miratra.mdm.kiosk.ui;

public interface KioskActivity_GeneratedInjector {
  void injectKioskActivity(KioskActivity kioskActivity);
}
