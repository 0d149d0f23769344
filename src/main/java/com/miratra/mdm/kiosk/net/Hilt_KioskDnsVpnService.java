package com.miratra.mdm.kiosk.net;

import android.net.VpnService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of the @AndroidEntryPoint KioskDnsVpnService: fills its injected fields in
 * onCreate, before the service itself runs.
 */
public abstract class Hilt_KioskDnsVpnService extends VpnService implements GeneratedComponentManagerHolder {
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  @Override
  public void onCreate() {
    inject();
    super.onCreate();
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  protected ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  @Override
  public final ServiceComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected void inject() {
    if (!injected) {
      injected = true;
      ((KioskDnsVpnService_GeneratedInjector) this.generatedComponent())
          .injectKioskDnsVpnService(UnsafeCasts.<KioskDnsVpnService>unsafeCast(this));
    }
  }
}
