/*
 * Builds NetfreeCertificatesViewModel instances for injection. It holds a Context provider and a
 * NetfreeCertificateManager provider; get() reads both and passes them to the constructor through
 * newInstance.
 */
package com.miratra.mdm.ui.screens.netfreecert;

import android.content.Context;

import com.miratra.mdm.security.NetfreeCertificateManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NetfreeCertificatesViewModel_Factory implements Factory<NetfreeCertificatesViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<NetfreeCertificateManager> managerProvider;

  private NetfreeCertificatesViewModel_Factory(Provider<Context> contextProvider,
      Provider<NetfreeCertificateManager> managerProvider) {
    this.contextProvider = contextProvider;
    this.managerProvider = managerProvider;
  }

  @Override
  public NetfreeCertificatesViewModel get() {
    // Each provider is asked once per call, context first and then manager, and a new view model
    // is built every time.
    return newInstance(contextProvider.get(), managerProvider.get());
  }

  public static NetfreeCertificatesViewModel_Factory create(Provider<Context> contextProvider,
      Provider<NetfreeCertificateManager> managerProvider) {
    return new NetfreeCertificatesViewModel_Factory(contextProvider, managerProvider);
  }

  /**
   * Lets a caller that already holds both dependencies build the view model directly, passing them
   * in the constructor's order.
   */
  public static NetfreeCertificatesViewModel newInstance(Context context,
      NetfreeCertificateManager manager) {
    return new NetfreeCertificatesViewModel(context, manager);
  }
}
