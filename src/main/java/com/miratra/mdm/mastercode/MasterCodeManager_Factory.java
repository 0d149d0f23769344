/*
 * Builds MasterCodeManager from providers of its codec, its store and the PasswordManager. create
 * only stores the three providers. get() resolves them in codec, store, password-manager order and
 * hands the values to newInstance, which calls the manager constructor.
 */
package com.miratra.mdm.mastercode;

import com.miratra.mdm.security.PasswordManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * The three provider fields are set once in the private constructor, and nothing changes them
 * after that.
 */
public final class MasterCodeManager_Factory implements Factory<MasterCodeManager> {
  private final Provider<MasterCodeCodec> codecProvider;

  private final Provider<MasterCodeStore> storeProvider;

  private final Provider<PasswordManager> passwordManagerProvider;

  private MasterCodeManager_Factory(Provider<MasterCodeCodec> codecProvider,
      Provider<MasterCodeStore> storeProvider, Provider<PasswordManager> passwordManagerProvider) {
    this.codecProvider = codecProvider;
    this.storeProvider = storeProvider;
    this.passwordManagerProvider = passwordManagerProvider;
  }

  @Override
  public MasterCodeManager get() {
    // Each call constructs a new manager. Whether the codec, the store and the password manager it
    // receives are new or shared depends on the providers behind them. If any provider throws, no
    // manager is created.
    return newInstance(codecProvider.get(), storeProvider.get(), passwordManagerProvider.get());
  }

  public static MasterCodeManager_Factory create(Provider<MasterCodeCodec> codecProvider,
      Provider<MasterCodeStore> storeProvider, Provider<PasswordManager> passwordManagerProvider) {
    return new MasterCodeManager_Factory(codecProvider, storeProvider, passwordManagerProvider);
  }

  /**
   * Takes the codec, the store and the password manager already built, skipping the providers.
   * Their order has to match MasterCodeManager's constructor.
   */
  public static MasterCodeManager newInstance(MasterCodeCodec codec, MasterCodeStore store,
      PasswordManager passwordManager) {
    return new MasterCodeManager(codec, store, passwordManager);
  }
}
