/*
 * Builds SecureDnsViewModel instances for the Dagger graph. create wraps four providers, and get
 * pulls one value from each and passes them to newInstance, which calls the view model
 * constructor. Because the constructor is private, create is the only way to obtain a factory.
 * newInstance serves callers that already hold a Context, both repositories and a
 * DevicePolicyManager.
 */
package com.miratra.mdm.ui.screens.securedns;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.miratra.mdm.data.repository.SettingsRepository;
import com.miratra.mdm.dns.SecureDnsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SecureDnsViewModel_Factory implements Factory<SecureDnsViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<SecureDnsRepository> repositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<DevicePolicyManager> devicePolicyManagerProvider;

  private SecureDnsViewModel_Factory(Provider<Context> contextProvider,
      Provider<SecureDnsRepository> repositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<DevicePolicyManager> devicePolicyManagerProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.devicePolicyManagerProvider = devicePolicyManagerProvider;
  }

  @Override
  public SecureDnsViewModel get() {
    // Each call queries all four providers in argument order, so the Context and
    // DevicePolicyManager bindings decide whether one object is reused across view models.
    return newInstance(contextProvider.get(), repositoryProvider.get(), settingsRepositoryProvider.get(), devicePolicyManagerProvider.get());
  }

  public static SecureDnsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<SecureDnsRepository> repositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<DevicePolicyManager> devicePolicyManagerProvider) {
    return new SecureDnsViewModel_Factory(contextProvider, repositoryProvider, settingsRepositoryProvider, devicePolicyManagerProvider);
  }

  public static SecureDnsViewModel newInstance(Context context, SecureDnsRepository repository,
      SettingsRepository settingsRepository, DevicePolicyManager devicePolicyManager) {
    return new SecureDnsViewModel(context, repository, settingsRepository, devicePolicyManager);
  }
}
