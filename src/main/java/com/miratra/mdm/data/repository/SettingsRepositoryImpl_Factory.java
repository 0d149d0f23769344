/*
 * Builds SettingsRepositoryImpl instances for the object graph. create wraps two providers in a
 * factory. Each get call then pulls a PreferencesManager and a BlockedAppCacheDao from those
 * providers and passes both to newInstance. Whether get hands out shared or fresh dependencies
 * depends on how those providers are scoped, not on this class.
 */
package com.miratra.mdm.data.repository;

import com.miratra.mdm.data.db.BlockedAppCacheDao;
import com.miratra.mdm.data.local.PreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsRepositoryImpl_Factory implements Factory<SettingsRepositoryImpl> {
  private final Provider<PreferencesManager> preferencesManagerProvider;

  private final Provider<BlockedAppCacheDao> blockedAppCacheDaoProvider;

  public SettingsRepositoryImpl_Factory(Provider<PreferencesManager> preferencesManagerProvider,
      Provider<BlockedAppCacheDao> blockedAppCacheDaoProvider) {
    this.preferencesManagerProvider = preferencesManagerProvider;
    this.blockedAppCacheDaoProvider = blockedAppCacheDaoProvider;
  }

  @Override
  public SettingsRepositoryImpl get() {
    // Java evaluates arguments left to right, so the preferences provider is resolved before the
    // DAO provider; any side effects of building them follow that order.
    return newInstance(preferencesManagerProvider.get(), blockedAppCacheDaoProvider.get());
  }

  public static SettingsRepositoryImpl_Factory create(
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<BlockedAppCacheDao> blockedAppCacheDaoProvider) {
    return new SettingsRepositoryImpl_Factory(preferencesManagerProvider, blockedAppCacheDaoProvider);
  }

  public static SettingsRepositoryImpl newInstance(PreferencesManager preferencesManager,
      BlockedAppCacheDao blockedAppCacheDao) {
    return new SettingsRepositoryImpl(preferencesManager, blockedAppCacheDao);
  }
}
