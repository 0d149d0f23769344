/*
 * Exposes KeyModule's true entry as a Dagger Factory; get and the static provide both forward to
 * KeyModule.provide.
 */
package com.miratra.mdm.ui.screens.report;

import dagger.internal.Factory;

public final class ReportIssueViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ReportIssueViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ReportIssueViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is built when create first loads this holder class, and every later create returns
   * that same object.
   */
  private static final class InstanceHolder {
    static final ReportIssueViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ReportIssueViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
