/*
 * Builds SignatureMismatchMemory objects for Dagger from a single Context provider, which create
 * wraps and get reads each time it constructs one.
 */
package com.miratra.mdm.ministore.data;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class SignatureMismatchMemory_Factory implements Factory<SignatureMismatchMemory> {
  private final Provider<Context> contextProvider;

  private SignatureMismatchMemory_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SignatureMismatchMemory get() {
    // There is no caching here: every get returns a new SignatureMismatchMemory built from
    // whatever Context the provider returns.
    return newInstance(contextProvider.get());
  }

  public static SignatureMismatchMemory_Factory create(Provider<Context> contextProvider) {
    return new SignatureMismatchMemory_Factory(contextProvider);
  }

  public static SignatureMismatchMemory newInstance(Context context) {
    return new SignatureMismatchMemory(context);
  }
}
