/*
 * Lets the singleton component inject fields into MiraTraApplication.
 */
package com.miratra.mdm;

public interface MiraTraApplication_GeneratedInjector {
  void injectMiraTraApplication(MiraTraApplication miraTraApplication);
}
