/*
 * Holds the class-name string that keys KeyModule's map entry, and a field typed to that class.
 */
package com.miratra.mdm.ui.screens.report;

public final class ReportIssueViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ReportIssueViewModel keepFieldType;

  public static String lazyClassKeyName = "com.miratra.mdm.ui.screens.report.ReportIssueViewModel";
}
