/*
 * Builds AccountGateRecoveryStore objects for Dagger by taking a Context from the stored provider
 * and passing it to the store's constructor. Each get() call creates a new store; the factory
 * itself holds no instance.
 */
package com.miratra.mdm.provisioning.adb;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AccountGateRecoveryStore_Factory implements Factory<AccountGateRecoveryStore> {
  private final Provider<Context> contextProvider;

  private AccountGateRecoveryStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AccountGateRecoveryStore get() {
    return newInstance(contextProvider.get());
  }

  /**
   * The constructor is private, so this is the only way to obtain the factory.
   */
  public static AccountGateRecoveryStore_Factory create(Provider<Context> contextProvider) {
    return new AccountGateRecoveryStore_Factory(contextProvider);
  }

  public static AccountGateRecoveryStore newInstance(Context context) {
    return new AccountGateRecoveryStore(context);
  }
}
