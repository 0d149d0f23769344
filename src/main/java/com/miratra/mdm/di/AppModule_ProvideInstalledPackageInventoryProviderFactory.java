/*
 * Exposes AndroidInstalledPackageInventoryProvider as the InstalledPackageInventoryProvider
 * interface: get() pulls the Android implementation from its provider and returns it, unchanged,
 * through AppModule's binding method.
 */
package com.miratra.mdm.di;

import com.miratra.mdm.ministore.inventory.AndroidInstalledPackageInventoryProvider;
import com.miratra.mdm.ministore.inventory.InstalledPackageInventoryProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideInstalledPackageInventoryProviderFactory implements Factory<InstalledPackageInventoryProvider> {
  /**
   * This is the only dependency, and the factory holds nothing else.
   */
  private final Provider<AndroidInstalledPackageInventoryProvider> implProvider;

  public AppModule_ProvideInstalledPackageInventoryProviderFactory(Provider<AndroidInstalledPackageInventoryProvider> implProvider) {
    this.implProvider = implProvider;
  }

  @Override
  public InstalledPackageInventoryProvider get() {
    // Whatever the provider returns is passed straight through; reuse across calls depends on that
    // provider, not on this factory.
    return provideInstalledPackageInventoryProvider(implProvider.get());
  }

  public static AppModule_ProvideInstalledPackageInventoryProviderFactory create(Provider<AndroidInstalledPackageInventoryProvider> implProvider) {
    return new AppModule_ProvideInstalledPackageInventoryProviderFactory(implProvider);
  }

  /**
   * A null implementation is turned into a NullPointerException.
   */
  public static InstalledPackageInventoryProvider provideInstalledPackageInventoryProvider(AndroidInstalledPackageInventoryProvider impl) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideInstalledPackageInventoryProvider(impl));
  }
}
