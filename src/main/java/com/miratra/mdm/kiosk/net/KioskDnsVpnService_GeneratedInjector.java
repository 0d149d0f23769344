/*
 * Declares one injection entry point that fills in a KioskDnsVpnService instance's members.
 */
package com.miratra.mdm.kiosk.net;

public interface KioskDnsVpnService_GeneratedInjector {
  void injectKioskDnsVpnService(KioskDnsVpnService kioskDnsVpnService);
}
