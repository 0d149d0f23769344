/*
 * Builds PlayLoginViewModel from a PlayAccountSession provider and a DeviceGoogleAccounts
 * provider. create stores both providers, and get resolves them on each call and passes them to
 * newInstance, so every get returns a new view model.
 */
package com.miratra.mdm.ministore.ui;

import com.miratra.mdm.ministore.play.DeviceGoogleAccounts;
import com.miratra.mdm.ministore.play.PlayAccountSession;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PlayLoginViewModel_Factory implements Factory<PlayLoginViewModel> {
  private final Provider<PlayAccountSession> accountSessionProvider;

  private final Provider<DeviceGoogleAccounts> deviceAccountsProvider;

  private PlayLoginViewModel_Factory(Provider<PlayAccountSession> accountSessionProvider,
      Provider<DeviceGoogleAccounts> deviceAccountsProvider) {
    this.accountSessionProvider = accountSessionProvider;
    this.deviceAccountsProvider = deviceAccountsProvider;
  }

  @Override
  public PlayLoginViewModel get() {
    // The session is resolved before the accounts. If either provider throws, no view model is
    // built.
    return newInstance(accountSessionProvider.get(), deviceAccountsProvider.get());
  }

  public static PlayLoginViewModel_Factory create(
      Provider<PlayAccountSession> accountSessionProvider,
      Provider<DeviceGoogleAccounts> deviceAccountsProvider) {
    return new PlayLoginViewModel_Factory(accountSessionProvider, deviceAccountsProvider);
  }

  public static PlayLoginViewModel newInstance(PlayAccountSession accountSession,
      DeviceGoogleAccounts deviceAccounts) {
    // This path can be called directly with ready instances, bypassing the providers. The argument
    // order matches the view model constructor.
    return new PlayLoginViewModel(accountSession, deviceAccounts);
  }
}
