/*
 * Supplies AppScheduleCoordinator objects. Each get() call resolves a Context, an
 * AppScheduleRepository and an AppRestrictionCoordinator provider and passes them to newInstance,
 * which calls the coordinator constructor. A schedule coordinator is always built on top of a
 * restriction coordinator, which in turn is constructed with a DevicePolicyManager.
 */
package com.miratra.mdm.appblocker.schedule;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppScheduleCoordinator_Factory implements Factory<AppScheduleCoordinator> {
  private final Provider<Context> contextProvider;

  private final Provider<AppScheduleRepository> repositoryProvider;

  private final Provider<AppRestrictionCoordinator> restrictionCoordinatorProvider;

  private AppScheduleCoordinator_Factory(Provider<Context> contextProvider,
      Provider<AppScheduleRepository> repositoryProvider,
      Provider<AppRestrictionCoordinator> restrictionCoordinatorProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
    this.restrictionCoordinatorProvider = restrictionCoordinatorProvider;
  }

  @Override
  public AppScheduleCoordinator get() {
    // Nothing is cached here, so every call asks all three providers again and constructs a new
    // coordinator.
    return newInstance(contextProvider.get(), repositoryProvider.get(), restrictionCoordinatorProvider.get());
  }

  public static AppScheduleCoordinator_Factory create(Provider<Context> contextProvider,
      Provider<AppScheduleRepository> repositoryProvider,
      Provider<AppRestrictionCoordinator> restrictionCoordinatorProvider) {
    return new AppScheduleCoordinator_Factory(contextProvider, repositoryProvider, restrictionCoordinatorProvider);
  }

  public static AppScheduleCoordinator newInstance(Context context, AppScheduleRepository repository,
      AppRestrictionCoordinator restrictionCoordinator) {
    return new AppScheduleCoordinator(context, repository, restrictionCoordinator);
  }
}
