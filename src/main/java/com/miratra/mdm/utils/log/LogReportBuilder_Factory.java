/*
 * Supplies LogReportBuilder objects to Dagger. create wraps a Context provider, and every get call
 * resolves a Context and builds a new report builder via newInstance.
 */
package com.miratra.mdm.utils.log;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LogReportBuilder_Factory implements Factory<LogReportBuilder> {
  private final Provider<Context> contextProvider;

  private LogReportBuilder_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LogReportBuilder get() {
    // The Context is resolved per call, so nothing is looked up until a builder is requested.
    return newInstance(contextProvider.get());
  }

  public static LogReportBuilder_Factory create(Provider<Context> contextProvider) {
    return new LogReportBuilder_Factory(contextProvider);
  }

  public static LogReportBuilder newInstance(Context context) {
    return new LogReportBuilder(context);
  }
}
