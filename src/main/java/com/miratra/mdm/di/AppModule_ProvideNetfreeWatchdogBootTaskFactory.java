/*
 * Builds a NetfreeWatchdogBootTask from a Context taken from its provider, delegating construction
 * to AppModule.
 */
package com.miratra.mdm.di;

import android.content.Context;

import com.miratra.mdm.boot.impl.NetfreeWatchdogBootTask;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideNetfreeWatchdogBootTaskFactory implements Factory<NetfreeWatchdogBootTask> {
  private final Provider<Context> contextProvider;

  public AppModule_ProvideNetfreeWatchdogBootTaskFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NetfreeWatchdogBootTask get() {
    // Each call constructs a new task; keeping one instance is up to whatever wraps this factory.
    return provideNetfreeWatchdogBootTask(contextProvider.get());
  }

  public static AppModule_ProvideNetfreeWatchdogBootTaskFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideNetfreeWatchdogBootTaskFactory(contextProvider);
  }

  /**
   * A null from the module method raises NullPointerException instead of being injected.
   */
  public static NetfreeWatchdogBootTask provideNetfreeWatchdogBootTask(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideNetfreeWatchdogBootTask(context));
  }
}
