/*
 * Builds a BootTaskRegistry from four boot task instances that dependency-injection providers
 * supply. create stores the four providers. Each get() call asks every provider for an instance
 * and passes the four, in a fixed order, to newInstance, which calls the BootTaskRegistry
 * constructor.
 */
package com.miratra.mdm.boot.registry;

import com.miratra.mdm.boot.impl.KioskDnsFilterBootTask;
import com.miratra.mdm.boot.impl.NetfreeWatchdogBootTask;
import com.miratra.mdm.boot.impl.PolicyIntegrityBootTask;
import com.miratra.mdm.boot.impl.ShowToastOnBootTask;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class BootTaskRegistry_Factory implements Factory<BootTaskRegistry> {
  // The providers are held instead of instances, so each get() call resolves the tasks again under
  // whatever scoping the providers apply.
  private final Provider<ShowToastOnBootTask> showToastOnBootTaskProvider;

  private final Provider<NetfreeWatchdogBootTask> netfreeWatchdogBootTaskProvider;

  private final Provider<PolicyIntegrityBootTask> policyIntegrityBootTaskProvider;

  private final Provider<KioskDnsFilterBootTask> kioskDnsFilterBootTaskProvider;

  // Private, so instances come only from create; it stores the providers and calls none of them.
  private BootTaskRegistry_Factory(Provider<ShowToastOnBootTask> showToastOnBootTaskProvider,
      Provider<NetfreeWatchdogBootTask> netfreeWatchdogBootTaskProvider,
      Provider<PolicyIntegrityBootTask> policyIntegrityBootTaskProvider,
      Provider<KioskDnsFilterBootTask> kioskDnsFilterBootTaskProvider) {
    this.showToastOnBootTaskProvider = showToastOnBootTaskProvider;
    this.netfreeWatchdogBootTaskProvider = netfreeWatchdogBootTaskProvider;
    this.policyIntegrityBootTaskProvider = policyIntegrityBootTaskProvider;
    this.kioskDnsFilterBootTaskProvider = kioskDnsFilterBootTaskProvider;
  }

  @Override
  public BootTaskRegistry get() {
    // The providers are called in argument order: toast, watchdog, policy integrity, then DNS
    // filter. An exception from any provider stops the work before the registry is built.
    return newInstance(showToastOnBootTaskProvider.get(), netfreeWatchdogBootTaskProvider.get(), policyIntegrityBootTaskProvider.get(), kioskDnsFilterBootTaskProvider.get());
  }

  public static BootTaskRegistry_Factory create(
      Provider<ShowToastOnBootTask> showToastOnBootTaskProvider,
      Provider<NetfreeWatchdogBootTask> netfreeWatchdogBootTaskProvider,
      Provider<PolicyIntegrityBootTask> policyIntegrityBootTaskProvider,
      Provider<KioskDnsFilterBootTask> kioskDnsFilterBootTaskProvider) {
    return new BootTaskRegistry_Factory(showToastOnBootTaskProvider, netfreeWatchdogBootTaskProvider, policyIntegrityBootTaskProvider, kioskDnsFilterBootTaskProvider);
  }

  // Builds the registry directly from ready instances without any provider; the argument order
  // must match the BootTaskRegistry constructor.
  public static BootTaskRegistry newInstance(ShowToastOnBootTask showToastOnBootTask,
      NetfreeWatchdogBootTask netfreeWatchdogBootTask,
      PolicyIntegrityBootTask policyIntegrityBootTask,
      KioskDnsFilterBootTask kioskDnsFilterBootTask) {
    return new BootTaskRegistry(showToastOnBootTask, netfreeWatchdogBootTask, policyIntegrityBootTask, kioskDnsFilterBootTask);
  }
}
