/*
 * Creates MiniStoreAccessGate objects for Dagger. The gate needs no dependencies, so one shared
 * factory lives in a holder class that loads lazily on the first create, and each get makes a new
 * gate.
 */
package com.miratra.mdm.ministore.domain;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class MiniStoreAccessGate_Factory implements Factory<MiniStoreAccessGate> {
  @Override
  public MiniStoreAccessGate get() {
    return newInstance();
  }

  public static MiniStoreAccessGate_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static MiniStoreAccessGate newInstance() {
    return new MiniStoreAccessGate();
  }

  private static final class InstanceHolder {
    static final MiniStoreAccessGate_Factory INSTANCE = new MiniStoreAccessGate_Factory();
  }
}
