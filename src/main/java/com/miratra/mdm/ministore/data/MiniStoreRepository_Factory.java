/*
 * Assembles a MiniStoreRepository for Dagger from thirteen dependencies, each held as a provider.
 * The factory keeps no other state: create stores the providers, and get() asks each one once and
 * hands the results to newInstance, which calls the constructor in the same argument order.
 * Arguments are positional in the fields, create, get(), newInstance and the constructor call.
 * Adding or reordering a dependency therefore means changing all of these places together, or
 * values land in the wrong parameter.
 */
package com.miratra.mdm.ministore.data;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.miratra.mdm.data.local.PreferencesManager;
import com.miratra.mdm.data.repository.SettingsRepository;
import com.miratra.mdm.ministore.inventory.InstalledPackageInventoryProvider;
import com.miratra.mdm.ministore.play.PlayUpdateSource;
import com.miratra.mdm.utils.update.UpdateManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MiniStoreRepository_Factory implements Factory<MiniStoreRepository> {
  private final Provider<Context> contextProvider;

  /**
   * The catalog client is itself built by MiniStoreCatalogClient_Factory from a Context, Gson and
   * MiniStorePreferences.
   */
  private final Provider<MiniStoreCatalogClient> catalogClientProvider;

  private final Provider<PlayUpdateSource> playUpdateSourceProvider;

  /**
   * Two preference sources are kept apart: the mini store's own MiniStorePreferences and the
   * shared PreferencesManager.
   */
  private final Provider<MiniStorePreferences> miniStorePreferencesProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  /**
   * The platform DevicePolicyManager arrives as a dependency rather than being looked up from the
   * Context here.
   */
  private final Provider<DevicePolicyManager> devicePolicyManagerProvider;

  /**
   * Although it is named inventoryProvider, this field is a Provider of
   * InstalledPackageInventoryProvider, so get() yields that inventory object, which is passed on
   * under the same name.
   */
  private final Provider<InstalledPackageInventoryProvider> inventoryProvider;

  private final Provider<MiniStoreUpdateCheckDao> updateCheckDaoProvider;

  private final Provider<UpdateManager> updateManagerProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  /**
   * MiniStoreRestrictedPackages has its own factory, built from a Context, a SettingsRepository
   * and a PreferencesManager. Whether this repository shares that instance with other users
   * depends on how the graph holds it.
   */
  private final Provider<MiniStoreRestrictedPackages> restrictedPackagesProvider;

  private final Provider<SignatureMismatchMemory> signatureMismatchesProvider;

  private final Provider<PendingUpdatesIndicator> pendingUpdatesIndicatorProvider;

  /**
   * The constructor is private, so create is the only way in; the thirteen providers are stored
   * exactly as given.
   */
  private MiniStoreRepository_Factory(Provider<Context> contextProvider,
      Provider<MiniStoreCatalogClient> catalogClientProvider,
      Provider<PlayUpdateSource> playUpdateSourceProvider,
      Provider<MiniStorePreferences> miniStorePreferencesProvider,
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<DevicePolicyManager> devicePolicyManagerProvider,
      Provider<InstalledPackageInventoryProvider> inventoryProvider,
      Provider<MiniStoreUpdateCheckDao> updateCheckDaoProvider,
      Provider<UpdateManager> updateManagerProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<MiniStoreRestrictedPackages> restrictedPackagesProvider,
      Provider<SignatureMismatchMemory> signatureMismatchesProvider,
      Provider<PendingUpdatesIndicator> pendingUpdatesIndicatorProvider) {
    this.contextProvider = contextProvider;
    this.catalogClientProvider = catalogClientProvider;
    this.playUpdateSourceProvider = playUpdateSourceProvider;
    this.miniStorePreferencesProvider = miniStorePreferencesProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
    this.devicePolicyManagerProvider = devicePolicyManagerProvider;
    this.inventoryProvider = inventoryProvider;
    this.updateCheckDaoProvider = updateCheckDaoProvider;
    this.updateManagerProvider = updateManagerProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.restrictedPackagesProvider = restrictedPackagesProvider;
    this.signatureMismatchesProvider = signatureMismatchesProvider;
    this.pendingUpdatesIndicatorProvider = pendingUpdatesIndicatorProvider;
  }

  @Override
  public MiniStoreRepository get() {
    // A new repository is built on every call, with providers resolved left to right; any reuse
    // comes from how the graph holds this factory, not from here.
    return newInstance(contextProvider.get(), catalogClientProvider.get(), playUpdateSourceProvider.get(), miniStorePreferencesProvider.get(), preferencesManagerProvider.get(), devicePolicyManagerProvider.get(), inventoryProvider.get(), updateCheckDaoProvider.get(), updateManagerProvider.get(), settingsRepositoryProvider.get(), restrictedPackagesProvider.get(), signatureMismatchesProvider.get(), pendingUpdatesIndicatorProvider.get());
  }

  public static MiniStoreRepository_Factory create(Provider<Context> contextProvider,
      Provider<MiniStoreCatalogClient> catalogClientProvider,
      Provider<PlayUpdateSource> playUpdateSourceProvider,
      Provider<MiniStorePreferences> miniStorePreferencesProvider,
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<DevicePolicyManager> devicePolicyManagerProvider,
      Provider<InstalledPackageInventoryProvider> inventoryProvider,
      Provider<MiniStoreUpdateCheckDao> updateCheckDaoProvider,
      Provider<UpdateManager> updateManagerProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<MiniStoreRestrictedPackages> restrictedPackagesProvider,
      Provider<SignatureMismatchMemory> signatureMismatchesProvider,
      Provider<PendingUpdatesIndicator> pendingUpdatesIndicatorProvider) {
    // create does no work beyond storing the providers, so building the factory never constructs
    // any dependency.
    return new MiniStoreRepository_Factory(contextProvider, catalogClientProvider, playUpdateSourceProvider, miniStorePreferencesProvider, preferencesManagerProvider, devicePolicyManagerProvider, inventoryProvider, updateCheckDaoProvider, updateManagerProvider, settingsRepositoryProvider, restrictedPackagesProvider, signatureMismatchesProvider, pendingUpdatesIndicatorProvider);
  }

  public static MiniStoreRepository newInstance(Context context, MiniStoreCatalogClient catalogClient,
      PlayUpdateSource playUpdateSource, MiniStorePreferences miniStorePreferences,
      PreferencesManager preferencesManager, DevicePolicyManager devicePolicyManager,
      InstalledPackageInventoryProvider inventoryProvider,
      MiniStoreUpdateCheckDao updateCheckDao, UpdateManager updateManager,
      SettingsRepository settingsRepository, MiniStoreRestrictedPackages restrictedPackages,
      SignatureMismatchMemory signatureMismatches,
      PendingUpdatesIndicator pendingUpdatesIndicator) {
    // newInstance bypasses the providers entirely, so code that already holds all thirteen objects
    // can build the repository directly.
    return new MiniStoreRepository(context, catalogClient, playUpdateSource, miniStorePreferences, preferencesManager, devicePolicyManager, inventoryProvider, updateCheckDao, updateManager, settingsRepository, restrictedPackages, signatureMismatches, pendingUpdatesIndicator);
  }
}
