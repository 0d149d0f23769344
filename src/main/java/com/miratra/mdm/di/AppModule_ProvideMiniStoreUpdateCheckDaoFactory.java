/*
 * Gives out the MiniStoreUpdateCheckDao by taking the AppDatabase from its provider and asking it
 * for the DAO through AppModule.
 */
package com.miratra.mdm.di;

import com.miratra.mdm.data.db.AppDatabase;
import com.miratra.mdm.ministore.data.MiniStoreUpdateCheckDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideMiniStoreUpdateCheckDaoFactory implements Factory<MiniStoreUpdateCheckDao> {
  private final Provider<AppDatabase> appDatabaseProvider;

  public AppModule_ProvideMiniStoreUpdateCheckDaoFactory(Provider<AppDatabase> appDatabaseProvider) {
    this.appDatabaseProvider = appDatabaseProvider;
  }

  @Override
  public MiniStoreUpdateCheckDao get() {
    // The database is fetched on each call, so repeated calls reach the same database or a new
    // one, depending on its provider.
    return provideMiniStoreUpdateCheckDao(appDatabaseProvider.get());
  }

  public static AppModule_ProvideMiniStoreUpdateCheckDaoFactory create(Provider<AppDatabase> appDatabaseProvider) {
    return new AppModule_ProvideMiniStoreUpdateCheckDaoFactory(appDatabaseProvider);
  }

  /**
   * Usable without a factory. A null DAO raises NullPointerException.
   */
  public static MiniStoreUpdateCheckDao provideMiniStoreUpdateCheckDao(AppDatabase appDatabase) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMiniStoreUpdateCheckDao(appDatabase));
  }
}
