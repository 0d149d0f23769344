/*
 * Hands out new KioskAccessSession objects, which take no dependencies, through a single shared
 * factory instance.
 */
package com.miratra.mdm.kiosk.vm;

import dagger.internal.Factory;

public final class KioskAccessSession_Factory implements Factory<KioskAccessSession> {
  @Override
  public KioskAccessSession get() {
    return newInstance();
  }

  public static KioskAccessSession_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static KioskAccessSession newInstance() {
    return new KioskAccessSession();
  }

  /**
   * The holder class delays creating the shared factory until create first reads INSTANCE.
   */
  private static final class InstanceHolder {
    static final KioskAccessSession_Factory INSTANCE = new KioskAccessSession_Factory();
  }
}
