/*
 * Builds FirewallViewModel instances for Dagger from six dependencies: an Android Context, the
 * firewall policy and connection history repositories, the settings repository, the capture
 * session store and the DevicePolicyManager. create stores one provider per dependency, get
 * resolves all six on each call, and newInstance passes them positionally to the view model's
 * constructor. The map entries in FirewallViewModel_HiltModules key this view model by class so it
 * can be looked up from a ViewModel map.
 */
package com.miratra.mdm.firewall.ui;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.miratra.mdm.data.repository.SettingsRepository;
import com.miratra.mdm.firewall.data.ConnectionHistoryRepository;
import com.miratra.mdm.firewall.data.FirewallCaptureSessionStore;
import com.miratra.mdm.firewall.data.FirewallPolicyRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Holds providers only, never resolved values, so a factory instance can be kept and called
 * repeatedly without pinning any dependency.
 */
public final class FirewallViewModel_Factory implements Factory<FirewallViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<FirewallPolicyRepository> repositoryProvider;

  private final Provider<ConnectionHistoryRepository> historyRepositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<FirewallCaptureSessionStore> captureSessionStoreProvider;

  private final Provider<DevicePolicyManager> devicePolicyManagerProvider;

  /**
   * Private, so callers go through create; the six parameters must line up with the six fields in
   * the same order.
   */
  private FirewallViewModel_Factory(Provider<Context> contextProvider,
      Provider<FirewallPolicyRepository> repositoryProvider,
      Provider<ConnectionHistoryRepository> historyRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<FirewallCaptureSessionStore> captureSessionStoreProvider,
      Provider<DevicePolicyManager> devicePolicyManagerProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
    this.historyRepositoryProvider = historyRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.captureSessionStoreProvider = captureSessionStoreProvider;
    this.devicePolicyManagerProvider = devicePolicyManagerProvider;
  }

  @Override
  public FirewallViewModel get() {
    // The providers are resolved left to right in constructor order, so a provider that fails
    // stops construction before later providers are touched.
    return newInstance(contextProvider.get(), repositoryProvider.get(), historyRepositoryProvider.get(), settingsRepositoryProvider.get(), captureSessionStoreProvider.get(), devicePolicyManagerProvider.get());
  }

  /**
   * Parameter order matches the private constructor and newInstance; swapping two providers of the
   * same type would compile but wire the wrong dependency.
   */
  public static FirewallViewModel_Factory create(Provider<Context> contextProvider,
      Provider<FirewallPolicyRepository> repositoryProvider,
      Provider<ConnectionHistoryRepository> historyRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<FirewallCaptureSessionStore> captureSessionStoreProvider,
      Provider<DevicePolicyManager> devicePolicyManagerProvider) {
    return new FirewallViewModel_Factory(contextProvider, repositoryProvider, historyRepositoryProvider, settingsRepositoryProvider, captureSessionStoreProvider, devicePolicyManagerProvider);
  }

  /**
   * Lets callers build the view model from values they already hold, bypassing providers; the
   * arguments reach the constructor in this exact order.
   */
  public static FirewallViewModel newInstance(Context context,
      FirewallPolicyRepository repository, ConnectionHistoryRepository historyRepository,
      SettingsRepository settingsRepository, FirewallCaptureSessionStore captureSessionStore,
      DevicePolicyManager devicePolicyManager) {
    return new FirewallViewModel(context, repository, historyRepository, settingsRepository, captureSessionStore, devicePolicyManager);
  }
}
