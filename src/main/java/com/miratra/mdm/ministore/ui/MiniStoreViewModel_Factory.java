/*
 * Builds MiniStoreViewModel instances from seven dependency providers. create stores the
 * providers, and each get call asks every provider for a value and passes the results to
 * newInstance, which calls the view model constructor. Nothing is cached here, so each get yields
 * a new view model. newInstance can also be called directly with ready-made dependencies.
 */
package com.miratra.mdm.ministore.ui;

import android.content.Context;

import com.miratra.mdm.ministore.data.MiniStoreRepository;
import com.miratra.mdm.ministore.domain.MiniStoreAccessGate;
import com.miratra.mdm.ministore.install.MiniStoreUpdateRunner;
import com.miratra.mdm.ministore.play.DeviceGoogleAccounts;
import com.miratra.mdm.ministore.play.PlayAccountSession;
import com.miratra.mdm.security.PasswordManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MiniStoreViewModel_Factory implements Factory<MiniStoreViewModel> {
  /**
   * The fields follow the constructor's parameter order, from the Context through the device
   * account lookup.
   */
  private final Provider<Context> contextProvider;

  private final Provider<MiniStoreRepository> repositoryProvider;

  private final Provider<PasswordManager> passwordManagerProvider;

  private final Provider<MiniStoreUpdateRunner> updateRunnerProvider;

  private final Provider<PlayAccountSession> accountSessionProvider;

  private final Provider<MiniStoreAccessGate> accessGateProvider;

  private final Provider<DeviceGoogleAccounts> deviceAccountsProvider;

  private MiniStoreViewModel_Factory(Provider<Context> contextProvider,
      Provider<MiniStoreRepository> repositoryProvider,
      Provider<PasswordManager> passwordManagerProvider,
      Provider<MiniStoreUpdateRunner> updateRunnerProvider,
      Provider<PlayAccountSession> accountSessionProvider,
      Provider<MiniStoreAccessGate> accessGateProvider,
      Provider<DeviceGoogleAccounts> deviceAccountsProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
    this.passwordManagerProvider = passwordManagerProvider;
    this.updateRunnerProvider = updateRunnerProvider;
    this.accountSessionProvider = accountSessionProvider;
    this.accessGateProvider = accessGateProvider;
    this.deviceAccountsProvider = deviceAccountsProvider;
  }

  @Override
  public MiniStoreViewModel get() {
    // Providers are read left to right in constructor order. A provider that throws stops
    // construction before any view model exists, and providers later in the list are not called.
    return newInstance(contextProvider.get(), repositoryProvider.get(), passwordManagerProvider.get(), updateRunnerProvider.get(), accountSessionProvider.get(), accessGateProvider.get(), deviceAccountsProvider.get());
  }

  public static MiniStoreViewModel_Factory create(Provider<Context> contextProvider,
      Provider<MiniStoreRepository> repositoryProvider,
      Provider<PasswordManager> passwordManagerProvider,
      Provider<MiniStoreUpdateRunner> updateRunnerProvider,
      Provider<PlayAccountSession> accountSessionProvider,
      Provider<MiniStoreAccessGate> accessGateProvider,
      Provider<DeviceGoogleAccounts> deviceAccountsProvider) {
    // The constructor is private, so this is the only way to build the factory. It only stores the
    // providers and resolves none of them until get runs.
    return new MiniStoreViewModel_Factory(contextProvider, repositoryProvider, passwordManagerProvider, updateRunnerProvider, accountSessionProvider, accessGateProvider, deviceAccountsProvider);
  }

  public static MiniStoreViewModel newInstance(Context context, MiniStoreRepository repository,
      PasswordManager passwordManager, MiniStoreUpdateRunner updateRunner,
      PlayAccountSession accountSession, MiniStoreAccessGate accessGate,
      DeviceGoogleAccounts deviceAccounts) {
    // Argument order must match the MiniStoreViewModel constructor. All seven parameters have
    // distinct types, so a reordered constructor fails to compile rather than silently swapping
    // values.
    return new MiniStoreViewModel(context, repository, passwordManager, updateRunner, accountSession, accessGate, deviceAccounts);
  }
}
