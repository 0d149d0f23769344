/*
 * Builds FirewallCaptureSessionStore instances for Dagger, backed by a PreferencesManager. create
 * stores the provider, get resolves a PreferencesManager per call, and newInstance passes it to
 * the store's constructor without other setup.
 */
package com.miratra.mdm.firewall.data;

import com.miratra.mdm.data.local.PreferencesManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FirewallCaptureSessionStore_Factory implements Factory<FirewallCaptureSessionStore> {
  private final Provider<PreferencesManager> preferencesProvider;

  private FirewallCaptureSessionStore_Factory(
      Provider<PreferencesManager> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public FirewallCaptureSessionStore get() {
    // Each get produces a new store object, though stores may share one PreferencesManager if its
    // provider returns the same instance.
    return newInstance(preferencesProvider.get());
  }

  public static FirewallCaptureSessionStore_Factory create(
      Provider<PreferencesManager> preferencesProvider) {
    return new FirewallCaptureSessionStore_Factory(preferencesProvider);
  }

  public static FirewallCaptureSessionStore newInstance(PreferencesManager preferences) {
    return new FirewallCaptureSessionStore(preferences);
  }
}
