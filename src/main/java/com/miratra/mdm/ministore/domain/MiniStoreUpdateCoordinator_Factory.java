/*
 * Wires a MiniStoreUpdateCoordinator for Dagger from six providers: the app Context, the
 * installed-package inventory, the Play update source, the Mini Store preferences, the
 * update-check DAO and the restricted-package list. create stores the providers, and get resolves
 * each one and hands the six values to newInstance, which calls the coordinator's constructor
 * directly.
 */
package com.miratra.mdm.ministore.domain;

import android.content.Context;

import com.miratra.mdm.ministore.data.MiniStorePreferences;
import com.miratra.mdm.ministore.data.MiniStoreRestrictedPackages;
import com.miratra.mdm.ministore.data.MiniStoreUpdateCheckDao;
import com.miratra.mdm.ministore.inventory.InstalledPackageInventoryProvider;
import com.miratra.mdm.ministore.play.PlayUpdateSource;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class MiniStoreUpdateCoordinator_Factory implements Factory<MiniStoreUpdateCoordinator> {
  // The six provider fields are set only in the private constructor and never change, and their
  // order mirrors the coordinator's constructor parameters.
  private final Provider<Context> contextProvider;

  private final Provider<InstalledPackageInventoryProvider> inventoryProvider;

  private final Provider<PlayUpdateSource> playUpdateSourceProvider;

  private final Provider<MiniStorePreferences> preferencesProvider;

  private final Provider<MiniStoreUpdateCheckDao> updateCheckDaoProvider;

  private final Provider<MiniStoreRestrictedPackages> restrictedPackagesProvider;

  private MiniStoreUpdateCoordinator_Factory(Provider<Context> contextProvider,
      Provider<InstalledPackageInventoryProvider> inventoryProvider,
      Provider<PlayUpdateSource> playUpdateSourceProvider,
      Provider<MiniStorePreferences> preferencesProvider,
      Provider<MiniStoreUpdateCheckDao> updateCheckDaoProvider,
      Provider<MiniStoreRestrictedPackages> restrictedPackagesProvider) {
    this.contextProvider = contextProvider;
    this.inventoryProvider = inventoryProvider;
    this.playUpdateSourceProvider = playUpdateSourceProvider;
    this.preferencesProvider = preferencesProvider;
    this.updateCheckDaoProvider = updateCheckDaoProvider;
    this.restrictedPackagesProvider = restrictedPackagesProvider;
  }

  @Override
  public MiniStoreUpdateCoordinator get() {
    // Providers are read left to right on every call, so a new coordinator is built each time;
    // whether its dependencies are shared depends on the providers' own scoping.
    return newInstance(contextProvider.get(), inventoryProvider.get(), playUpdateSourceProvider.get(), preferencesProvider.get(), updateCheckDaoProvider.get(), restrictedPackagesProvider.get());
  }

  // The static entry point Dagger calls; it only stores the providers and resolves nothing until
  // get is called.
  public static MiniStoreUpdateCoordinator_Factory create(Provider<Context> contextProvider,
      Provider<InstalledPackageInventoryProvider> inventoryProvider,
      Provider<PlayUpdateSource> playUpdateSourceProvider,
      Provider<MiniStorePreferences> preferencesProvider,
      Provider<MiniStoreUpdateCheckDao> updateCheckDaoProvider,
      Provider<MiniStoreRestrictedPackages> restrictedPackagesProvider) {
    return new MiniStoreUpdateCoordinator_Factory(contextProvider, inventoryProvider, playUpdateSourceProvider, preferencesProvider, updateCheckDaoProvider, restrictedPackagesProvider);
  }

  public static MiniStoreUpdateCoordinator newInstance(Context context,
      InstalledPackageInventoryProvider inventoryProvider, PlayUpdateSource playUpdateSource,
      MiniStorePreferences preferences, MiniStoreUpdateCheckDao updateCheckDao,
      MiniStoreRestrictedPackages restrictedPackages) {
    // All six parameter types differ, so a wrong argument order fails to compile rather than
    // silently passing the wrong object.
    return new MiniStoreUpdateCoordinator(context, inventoryProvider, playUpdateSource, preferences, updateCheckDao, restrictedPackages);
  }
}
