/*
 * Builds ConnectionHistoryRecorder instances for Dagger from a provided
 * ConnectionHistoryRepository. create wraps the provider once, and each get call pulls a
 * repository from it and hands it to newInstance, which calls the recorder's constructor directly.
 */
package com.miratra.mdm.firewall.data;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ConnectionHistoryRecorder_Factory implements Factory<ConnectionHistoryRecorder> {
  private final Provider<ConnectionHistoryRepository> repositoryProvider;

  private ConnectionHistoryRecorder_Factory(Provider<ConnectionHistoryRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ConnectionHistoryRecorder get() {
    // The provider is asked again on every get call, so whether recorders share one repository is
    // decided by that provider's binding, not by this factory.
    return newInstance(repositoryProvider.get());
  }

  public static ConnectionHistoryRecorder_Factory create(
      Provider<ConnectionHistoryRepository> repositoryProvider) {
    return new ConnectionHistoryRecorder_Factory(repositoryProvider);
  }

  public static ConnectionHistoryRecorder newInstance(ConnectionHistoryRepository repository) {
    return new ConnectionHistoryRecorder(repository);
  }
}
