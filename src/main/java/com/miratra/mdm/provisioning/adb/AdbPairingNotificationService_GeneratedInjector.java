/*
 * Declares one hook that fills an AdbPairingNotificationService's injected fields.
 */
package com.miratra.mdm.provisioning.adb;

public interface AdbPairingNotificationService_GeneratedInjector {
  void injectAdbPairingNotificationService(AdbPairingNotificationService adbPairingNotificationService);
}
