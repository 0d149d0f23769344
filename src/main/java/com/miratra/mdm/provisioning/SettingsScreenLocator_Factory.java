/*
 * Builds SettingsScreenLocator from a single Context provider. get resolves the Context on each
 * call and passes it to newInstance, so every call returns a new locator.
 */
package com.miratra.mdm.provisioning;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SettingsScreenLocator_Factory implements Factory<SettingsScreenLocator> {
  private final Provider<Context> contextProvider;

  private SettingsScreenLocator_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SettingsScreenLocator get() {
    return newInstance(contextProvider.get());
  }

  public static SettingsScreenLocator_Factory create(Provider<Context> contextProvider) {
    return new SettingsScreenLocator_Factory(contextProvider);
  }

  /**
   * This path can be called directly with a ready Context, bypassing the provider.
   */
  public static SettingsScreenLocator newInstance(Context context) {
    return new SettingsScreenLocator(context);
  }
}
