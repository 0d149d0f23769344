/*
 * Gives out the FirewallDao by taking the AppDatabase from its provider and asking it for the DAO
 * through AppModule.
 */
package com.miratra.mdm.di;

import com.miratra.mdm.data.db.AppDatabase;
import com.miratra.mdm.firewall.data.FirewallDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideFirewallDaoFactory implements Factory<FirewallDao> {
  private final Provider<AppDatabase> appDatabaseProvider;

  public AppModule_ProvideFirewallDaoFactory(Provider<AppDatabase> appDatabaseProvider) {
    this.appDatabaseProvider = appDatabaseProvider;
  }

  @Override
  public FirewallDao get() {
    // Each call asks the provider for the database, so the DAO comes from whichever database
    // instance the provider holds.
    return provideFirewallDao(appDatabaseProvider.get());
  }

  public static AppModule_ProvideFirewallDaoFactory create(Provider<AppDatabase> appDatabaseProvider) {
    return new AppModule_ProvideFirewallDaoFactory(appDatabaseProvider);
  }

  /**
   * A null from the module is rejected with NullPointerException.
   */
  public static FirewallDao provideFirewallDao(AppDatabase appDatabase) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideFirewallDao(appDatabase));
  }
}
