/*
 * Supplies SiteBlockViewModel to Dagger by keeping a Provider for the context, the website block
 * repository, the settings repository and the DevicePolicyManager. get() resolves all four at call
 * time and passes them through newInstance, so each call constructs a separate view model. No
 * value is stored between calls; sharing depends on how each injected Provider is scoped.
 */
package com.miratra.mdm.ui.screens.siteblock;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.miratra.mdm.data.repository.SettingsRepository;
import com.miratra.mdm.dns.WebsiteBlockRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SiteBlockViewModel_Factory implements Factory<SiteBlockViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<WebsiteBlockRepository> repositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  /**
   * The DevicePolicyManager arrives as its own binding rather than being looked up from the
   * context inside this factory.
   */
  private final Provider<DevicePolicyManager> devicePolicyManagerProvider;

  private SiteBlockViewModel_Factory(Provider<Context> contextProvider,
      Provider<WebsiteBlockRepository> repositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<DevicePolicyManager> devicePolicyManagerProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.devicePolicyManagerProvider = devicePolicyManagerProvider;
  }

  @Override
  public SiteBlockViewModel get() {
    // Argument order must match the SiteBlockViewModel constructor: context, repository, settings,
    // then device policy manager.
    return newInstance(contextProvider.get(), repositoryProvider.get(), settingsRepositoryProvider.get(), devicePolicyManagerProvider.get());
  }

  public static SiteBlockViewModel_Factory create(Provider<Context> contextProvider,
      Provider<WebsiteBlockRepository> repositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<DevicePolicyManager> devicePolicyManagerProvider) {
    return new SiteBlockViewModel_Factory(contextProvider, repositoryProvider, settingsRepositoryProvider, devicePolicyManagerProvider);
  }

  /**
   * Static entry point that builds the view model from already resolved dependencies without
   * touching any Provider.
   */
  public static SiteBlockViewModel newInstance(Context context,
      WebsiteBlockRepository repository, SettingsRepository settingsRepository,
      DevicePolicyManager devicePolicyManager) {
    return new SiteBlockViewModel(context, repository, settingsRepository, devicePolicyManager);
  }
}
