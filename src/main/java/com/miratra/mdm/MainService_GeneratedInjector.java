/*
 * Lets a Hilt service component inject fields into MainService.
 */
package com.miratra.mdm;

public interface MainService_GeneratedInjector {
  void injectMainService(MainService mainService);
}
