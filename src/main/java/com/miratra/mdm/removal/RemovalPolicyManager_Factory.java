/*
 * Supplies RemovalPolicyManager objects for Dagger, combining a RemovalStateStore with a
 * RemovalApiClient. The client is itself built from a RemovalStateStore, as
 * RemovalApiClient_Factory shows, so whether the manager and its client share one store depends on
 * how that store's binding is scoped.
 */
package com.miratra.mdm.removal;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RemovalPolicyManager_Factory implements Factory<RemovalPolicyManager> {
  private final Provider<RemovalStateStore> stateStoreProvider;

  private final Provider<RemovalApiClient> apiClientProvider;

  private RemovalPolicyManager_Factory(Provider<RemovalStateStore> stateStoreProvider,
      Provider<RemovalApiClient> apiClientProvider) {
    this.stateStoreProvider = stateStoreProvider;
    this.apiClientProvider = apiClientProvider;
  }

  @Override
  public RemovalPolicyManager get() {
    // The state store is resolved before the client; the constructor takes them in that order.
    return newInstance(stateStoreProvider.get(), apiClientProvider.get());
  }

  public static RemovalPolicyManager_Factory create(
      Provider<RemovalStateStore> stateStoreProvider,
      Provider<RemovalApiClient> apiClientProvider) {
    return new RemovalPolicyManager_Factory(stateStoreProvider, apiClientProvider);
  }

  public static RemovalPolicyManager newInstance(RemovalStateStore stateStore,
      RemovalApiClient apiClient) {
    return new RemovalPolicyManager(stateStore, apiClient);
  }
}
