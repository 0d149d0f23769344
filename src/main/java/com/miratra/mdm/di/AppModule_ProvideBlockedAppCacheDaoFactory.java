/*
 * Supplies a BlockedAppCacheDao by asking AppModule's singleton INSTANCE for the DAO that belongs
 * to the AppDatabase the injected provider yields. Each get call resolves the database provider
 * again and delegates to the static provideBlockedAppCacheDao, which can also be called directly
 * with a database in hand.
 */
package com.miratra.mdm.di;

import com.miratra.mdm.data.db.AppDatabase;
import com.miratra.mdm.data.db.BlockedAppCacheDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideBlockedAppCacheDaoFactory implements Factory<BlockedAppCacheDao> {
  private final Provider<AppDatabase> appDatabaseProvider;

  public AppModule_ProvideBlockedAppCacheDaoFactory(Provider<AppDatabase> appDatabaseProvider) {
    this.appDatabaseProvider = appDatabaseProvider;
  }

  @Override
  public BlockedAppCacheDao get() {
    return provideBlockedAppCacheDao(appDatabaseProvider.get());
  }

  public static AppModule_ProvideBlockedAppCacheDaoFactory create(
      Provider<AppDatabase> appDatabaseProvider) {
    return new AppModule_ProvideBlockedAppCacheDaoFactory(appDatabaseProvider);
  }

  public static BlockedAppCacheDao provideBlockedAppCacheDao(AppDatabase appDatabase) {
    // checkNotNullFromProvides throws if the module method returns null, so a null DAO fails here
    // instead of later, where it is used.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideBlockedAppCacheDao(appDatabase));
  }
}
