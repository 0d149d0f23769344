/*
 * Fills six dependency fields of a BlockerVpnService from Dagger providers. A caller builds the
 * injector once through create, then calls injectMembers for each service instance. injectMembers
 * asks each provider for a value and passes it to a matching static setter, which writes straight
 * into the service's field. The setters can also be called on their own. The injector holds only
 * the six providers and no per-service state, so one injector can serve many instances.
 */
package com.miratra.mdm.services;

import android.app.admin.DevicePolicyManager;

import com.miratra.mdm.dns.DnsBlocklistRepository;
import com.miratra.mdm.dns.WebsiteBlockRepository;
import com.miratra.mdm.firewall.data.ConnectionHistoryRecorder;
import com.miratra.mdm.firewall.data.FirewallPolicyRepository;
import com.miratra.mdm.routes.domain.RouteNetworkApplier;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class BlockerVpnService_MembersInjector implements MembersInjector<BlockerVpnService> {
  /**
   * Providers are stored instead of values, so each injectMembers call looks every dependency up
   * again. Whether a lookup returns a shared or a new object depends on how that provider is
   * bound.
   */
  private final Provider<FirewallPolicyRepository> firewallRepositoryProvider;

  private final Provider<DnsBlocklistRepository> dnsBlocklistRepositoryProvider;

  private final Provider<WebsiteBlockRepository> websiteBlockRepositoryProvider;

  private final Provider<ConnectionHistoryRecorder> connectionHistoryRecorderProvider;

  private final Provider<DevicePolicyManager> devicePolicyManagerProvider;

  private final Provider<RouteNetworkApplier> routeNetworkApplierProvider;

  /**
   * Private, so instances come only through create. The providers are stored without null checks,
   * so a null provider only fails when injectMembers calls get on it.
   */
  private BlockerVpnService_MembersInjector(
      Provider<FirewallPolicyRepository> firewallRepositoryProvider,
      Provider<DnsBlocklistRepository> dnsBlocklistRepositoryProvider,
      Provider<WebsiteBlockRepository> websiteBlockRepositoryProvider,
      Provider<ConnectionHistoryRecorder> connectionHistoryRecorderProvider,
      Provider<DevicePolicyManager> devicePolicyManagerProvider,
      Provider<RouteNetworkApplier> routeNetworkApplierProvider) {
    this.firewallRepositoryProvider = firewallRepositoryProvider;
    this.dnsBlocklistRepositoryProvider = dnsBlocklistRepositoryProvider;
    this.websiteBlockRepositoryProvider = websiteBlockRepositoryProvider;
    this.connectionHistoryRecorderProvider = connectionHistoryRecorderProvider;
    this.devicePolicyManagerProvider = devicePolicyManagerProvider;
    this.routeNetworkApplierProvider = routeNetworkApplierProvider;
  }

  /**
   * Assigns in a fixed order. If a get throws, the fields assigned before it stay set and the
   * later ones keep their previous values, which leaves the service partly injected. A null result
   * is assigned as it is.
   */
  @Override
  public void injectMembers(BlockerVpnService instance) {
    injectFirewallRepository(instance, firewallRepositoryProvider.get());
    injectDnsBlocklistRepository(instance, dnsBlocklistRepositoryProvider.get());
    injectWebsiteBlockRepository(instance, websiteBlockRepositoryProvider.get());
    injectConnectionHistoryRecorder(instance, connectionHistoryRecorderProvider.get());
    injectDevicePolicyManager(instance, devicePolicyManagerProvider.get());
    injectRouteNetworkApplier(instance, routeNetworkApplierProvider.get());
  }

  /**
   * Only wraps the six providers and resolves nothing, so building the injector triggers no
   * provider lookups.
   */
  public static MembersInjector<BlockerVpnService> create(
      Provider<FirewallPolicyRepository> firewallRepositoryProvider,
      Provider<DnsBlocklistRepository> dnsBlocklistRepositoryProvider,
      Provider<WebsiteBlockRepository> websiteBlockRepositoryProvider,
      Provider<ConnectionHistoryRecorder> connectionHistoryRecorderProvider,
      Provider<DevicePolicyManager> devicePolicyManagerProvider,
      Provider<RouteNetworkApplier> routeNetworkApplierProvider) {
    return new BlockerVpnService_MembersInjector(firewallRepositoryProvider, dnsBlocklistRepositoryProvider, websiteBlockRepositoryProvider, connectionHistoryRecorderProvider, devicePolicyManagerProvider, routeNetworkApplierProvider);
  }

  /**
   * Each static inject method is a single field write, so the target field must be visible from
   * this package. A null instance throws NullPointerException, while a null value is simply
   * stored.
   */
  public static void injectFirewallRepository(BlockerVpnService instance,
      FirewallPolicyRepository firewallRepository) {
    instance.firewallRepository = firewallRepository;
  }

  public static void injectDnsBlocklistRepository(BlockerVpnService instance,
      DnsBlocklistRepository dnsBlocklistRepository) {
    instance.dnsBlocklistRepository = dnsBlocklistRepository;
  }

  public static void injectWebsiteBlockRepository(BlockerVpnService instance,
      WebsiteBlockRepository websiteBlockRepository) {
    instance.websiteBlockRepository = websiteBlockRepository;
  }

  public static void injectConnectionHistoryRecorder(BlockerVpnService instance,
      ConnectionHistoryRecorder connectionHistoryRecorder) {
    instance.connectionHistoryRecorder = connectionHistoryRecorder;
  }

  public static void injectDevicePolicyManager(BlockerVpnService instance,
      DevicePolicyManager devicePolicyManager) {
    instance.devicePolicyManager = devicePolicyManager;
  }

  /**
   * Runs last in injectMembers, so this field is the one left unset if any earlier provider fails.
   */
  public static void injectRouteNetworkApplier(BlockerVpnService instance,
      RouteNetworkApplier routeNetworkApplier) {
    instance.routeNetworkApplier = routeNetworkApplier;
  }
}
