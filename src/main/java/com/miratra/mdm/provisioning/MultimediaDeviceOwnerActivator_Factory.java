/*
 * Builds MultimediaDeviceOwnerActivator from providers of a Context, a LocalAdbClient and an
 * AccountGateRecoveryStore. create only stores the providers. Each get call resolves all three in
 * constructor order and hands them to newInstance, so every call returns a new activator. Any
 * sharing of the client or store between activators comes from their own bindings, not from this
 * factory.
 */
package com.miratra.mdm.provisioning;

import android.content.Context;

import com.miratra.mdm.provisioning.adb.AccountGateRecoveryStore;
import com.miratra.mdm.provisioning.adb.LocalAdbClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MultimediaDeviceOwnerActivator_Factory implements Factory<MultimediaDeviceOwnerActivator> {
  private final Provider<Context> contextProvider;

  private final Provider<LocalAdbClient> localAdbClientProvider;

  private final Provider<AccountGateRecoveryStore> accountGateRecoveryStoreProvider;

  private MultimediaDeviceOwnerActivator_Factory(Provider<Context> contextProvider,
      Provider<LocalAdbClient> localAdbClientProvider,
      Provider<AccountGateRecoveryStore> accountGateRecoveryStoreProvider) {
    this.contextProvider = contextProvider;
    this.localAdbClientProvider = localAdbClientProvider;
    this.accountGateRecoveryStoreProvider = accountGateRecoveryStoreProvider;
  }

  @Override
  public MultimediaDeviceOwnerActivator get() {
    // The Context is resolved first, then the ADB client, then the recovery store. If any provider
    // throws, no activator is built and the remaining providers are not called.
    return newInstance(contextProvider.get(), localAdbClientProvider.get(), accountGateRecoveryStoreProvider.get());
  }

  public static MultimediaDeviceOwnerActivator_Factory create(Provider<Context> contextProvider,
      Provider<LocalAdbClient> localAdbClientProvider,
      Provider<AccountGateRecoveryStore> accountGateRecoveryStoreProvider) {
    // The constructor is private, so this is the only way to build the factory. It stores the
    // providers and resolves none of them.
    return new MultimediaDeviceOwnerActivator_Factory(contextProvider, localAdbClientProvider, accountGateRecoveryStoreProvider);
  }

  public static MultimediaDeviceOwnerActivator newInstance(Context context,
      LocalAdbClient localAdbClient, AccountGateRecoveryStore accountGateRecoveryStore) {
    // This direct construction path is used when the dependencies are already at hand. The
    // argument order must match the activator constructor, and the three distinct types make a
    // mismatch fail to compile.
    return new MultimediaDeviceOwnerActivator(context, localAdbClient, accountGateRecoveryStore);
  }
}
