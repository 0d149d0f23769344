/*
 * Provides ReportApiClient objects that need no dependencies. One shared factory instance serves
 * every caller of create(), while get() still builds a new client each time.
 */
package com.miratra.mdm.report;

import dagger.internal.Factory;

public final class ReportApiClient_Factory implements Factory<ReportApiClient> {
  @Override
  public ReportApiClient get() {
    return newInstance();
  }

  public static ReportApiClient_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ReportApiClient newInstance() {
    return new ReportApiClient();
  }

  /**
   * The JVM initializes this holder only when create() first touches it, so the shared factory is
   * built lazily and exactly once.
   */
  private static final class InstanceHolder {
    static final ReportApiClient_Factory INSTANCE = new ReportApiClient_Factory();
  }
}
