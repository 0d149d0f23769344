/*
 * Creates ChangePasswordViewModel objects from a PasswordManager provider. create wraps the
 * provider, and each get resolves it and calls the constructor through newInstance, so every get
 * yields a new view model.
 */
package com.miratra.mdm.ui.screens.changepassword;

import com.miratra.mdm.security.PasswordManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ChangePasswordViewModel_Factory implements Factory<ChangePasswordViewModel> {
  private final Provider<PasswordManager> passwordManagerProvider;

  private ChangePasswordViewModel_Factory(
      Provider<PasswordManager> passwordManagerProvider) {
    this.passwordManagerProvider = passwordManagerProvider;
  }

  /**
   * The provider is asked again on each call, and a null result reaches the constructor unchecked.
   */
  @Override
  public ChangePasswordViewModel get() {
    return newInstance(passwordManagerProvider.get());
  }

  public static ChangePasswordViewModel_Factory create(
      Provider<PasswordManager> passwordManagerProvider) {
    return new ChangePasswordViewModel_Factory(passwordManagerProvider);
  }

  public static ChangePasswordViewModel newInstance(PasswordManager passwordManager) {
    return new ChangePasswordViewModel(passwordManager);
  }
}
