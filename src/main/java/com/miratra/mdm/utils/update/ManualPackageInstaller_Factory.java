/*
 * Supplies ManualPackageInstaller objects to Dagger. create stores a Context provider and a
 * SecureUpdateHelper provider, and each get resolves both and passes them to newInstance. The
 * helper type is the one SecureUpdateHelper_Factory builds from a Context.
 */
package com.miratra.mdm.utils.update;

import android.content.Context;

import com.miratra.mdm.utils.SecureUpdateHelper;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ManualPackageInstaller_Factory implements Factory<ManualPackageInstaller> {
  private final Provider<Context> contextProvider;

  private final Provider<SecureUpdateHelper> secureUpdateHelperProvider;

  private ManualPackageInstaller_Factory(Provider<Context> contextProvider,
      Provider<SecureUpdateHelper> secureUpdateHelperProvider) {
    this.contextProvider = contextProvider;
    this.secureUpdateHelperProvider = secureUpdateHelperProvider;
  }

  @Override
  public ManualPackageInstaller get() {
    // Both dependencies are fetched at request time, so the installer is built only when get runs.
    return newInstance(contextProvider.get(), secureUpdateHelperProvider.get());
  }

  public static ManualPackageInstaller_Factory create(Provider<Context> contextProvider,
      Provider<SecureUpdateHelper> secureUpdateHelperProvider) {
    return new ManualPackageInstaller_Factory(contextProvider, secureUpdateHelperProvider);
  }

  public static ManualPackageInstaller newInstance(Context context,
      SecureUpdateHelper secureUpdateHelper) {
    return new ManualPackageInstaller(context, secureUpdateHelper);
  }
}
