/*
 * Declares one method that takes a BlockerVpnService for an implementing injector to fill.
 */
package com.miratra.mdm.services;

public interface BlockerVpnService_GeneratedInjector {
  void injectBlockerVpnService(BlockerVpnService blockerVpnService);
}
