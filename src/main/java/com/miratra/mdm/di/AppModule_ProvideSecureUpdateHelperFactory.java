/*
 * Supplies a SecureUpdateHelper by handing the injected Context to
 * AppModule.INSTANCE.provideSecureUpdateHelper. get resolves the Context provider on every call
 * and routes through the static method, while create only wraps the provider.
 */
package com.miratra.mdm.di;

import android.content.Context;

import com.miratra.mdm.utils.SecureUpdateHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideSecureUpdateHelperFactory implements Factory<SecureUpdateHelper> {
  private final Provider<Context> contextProvider;

  public AppModule_ProvideSecureUpdateHelperFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SecureUpdateHelper get() {
    return provideSecureUpdateHelper(contextProvider.get());
  }

  public static AppModule_ProvideSecureUpdateHelperFactory create(
      Provider<Context> contextProvider) {
    return new AppModule_ProvideSecureUpdateHelperFactory(contextProvider);
  }

  public static SecureUpdateHelper provideSecureUpdateHelper(Context context) {
    // A null result from the module method is rejected here with an exception instead of being
    // injected.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideSecureUpdateHelper(context));
  }
}
