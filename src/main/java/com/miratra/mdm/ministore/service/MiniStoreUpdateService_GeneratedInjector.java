/*
 * Declares one method that receives a MiniStoreUpdateService for member injection.
 */
package com.miratra.mdm.ministore.service;

public interface MiniStoreUpdateService_GeneratedInjector {
  void injectMiniStoreUpdateService(MiniStoreUpdateService miniStoreUpdateService);
}
