/*
 * Dagger members injector that sets MainService's single BootTaskRegistry field from a provider
 * when the service is injected.
 */
package com.miratra.mdm;

import com.miratra.mdm.boot.registry.BootTaskRegistry;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class MainService_MembersInjector implements MembersInjector<MainService> {
  private final Provider<BootTaskRegistry> bootTaskRegistryProvider;

  private MainService_MembersInjector(Provider<BootTaskRegistry> bootTaskRegistryProvider) {
    this.bootTaskRegistryProvider = bootTaskRegistryProvider;
  }

  @Override
  public void injectMembers(MainService instance) {
    injectBootTaskRegistry(instance, bootTaskRegistryProvider.get());
  }

  public static MembersInjector<MainService> create(
      Provider<BootTaskRegistry> bootTaskRegistryProvider) {
    return new MainService_MembersInjector(bootTaskRegistryProvider);
  }

  /**
   * Assigns the field directly, so it must not be private in MainService. injectMembers resolves
   * the provider on every call and passes the result here.
   */
  public static void injectBootTaskRegistry(MainService instance,
      BootTaskRegistry bootTaskRegistry) {
    instance.bootTaskRegistry = bootTaskRegistry;
  }
}
