/*
 * Writes one service object into each of seven fields of an application instance that already
 * exists. The factory method `create` captures seven providers. Later, `injectMembers` asks each
 * provider for a value and hands it to the matching static setter. The static setters can also be
 * called one at a time by code that already holds a value, without going through a provider.
 */
package com.miratra.mdm;

import com.miratra.mdm.appblocker.SystemUpdateAppBlocker;
import com.miratra.mdm.appblocker.schedule.AppRestrictionCoordinator;
import com.miratra.mdm.features.impl.FrpAccountsRepair;
import com.miratra.mdm.features.impl.PlayStoreBlockRepair;
import com.miratra.mdm.features.impl.WebViewProviderReleaseRepair;
import com.miratra.mdm.security.ManagementSessionGuard;
import com.miratra.mdm.utils.update.AppDistributionReporter;

import dagger.MembersInjector;
import dagger.internal.Provider;

/**
 * Fills the seven fields of an existing MiraTraApplication; the application object itself is
 * created elsewhere and passed in.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class MiraTraApplication_MembersInjector implements MembersInjector<MiraTraApplication> {
  // One provider per injected field, held for the injector's lifetime; none of them is read until
  // injectMembers runs, so creating the injector does not build any service.
  private final Provider<AppDistributionReporter> distributionReporterProvider;

  private final Provider<ManagementSessionGuard> managementSessionGuardProvider;

  private final Provider<SystemUpdateAppBlocker> systemUpdateAppBlockerProvider;

  private final Provider<AppRestrictionCoordinator> restrictionCoordinatorProvider;

  private final Provider<PlayStoreBlockRepair> playStoreBlockRepairProvider;

  private final Provider<WebViewProviderReleaseRepair> webViewProviderReleaseRepairProvider;

  private final Provider<FrpAccountsRepair> frpAccountsRepairProvider;

  // Private, so instances come only from create; the parameter order here must match the order
  // create passes its arguments in.
  private MiraTraApplication_MembersInjector(
      Provider<AppDistributionReporter> distributionReporterProvider,
      Provider<ManagementSessionGuard> managementSessionGuardProvider,
      Provider<SystemUpdateAppBlocker> systemUpdateAppBlockerProvider,
      Provider<AppRestrictionCoordinator> restrictionCoordinatorProvider,
      Provider<PlayStoreBlockRepair> playStoreBlockRepairProvider,
      Provider<WebViewProviderReleaseRepair> webViewProviderReleaseRepairProvider,
      Provider<FrpAccountsRepair> frpAccountsRepairProvider) {
    this.distributionReporterProvider = distributionReporterProvider;
    this.managementSessionGuardProvider = managementSessionGuardProvider;
    this.systemUpdateAppBlockerProvider = systemUpdateAppBlockerProvider;
    this.restrictionCoordinatorProvider = restrictionCoordinatorProvider;
    this.playStoreBlockRepairProvider = playStoreBlockRepairProvider;
    this.webViewProviderReleaseRepairProvider = webViewProviderReleaseRepairProvider;
    this.frpAccountsRepairProvider = frpAccountsRepairProvider;
  }

  // Calls get() on the seven providers in this fixed order, from the distribution reporter through
  // the FRP accounts repair, and assigns each result before fetching the next. Any side effects of
  // building a service therefore happen in this order. Whether get() returns a fresh or a shared
  // object depends on how that provider was bound, not on this method.
  @Override
  public void injectMembers(MiraTraApplication instance) {
    injectDistributionReporter(instance, distributionReporterProvider.get());
    injectManagementSessionGuard(instance, managementSessionGuardProvider.get());
    injectSystemUpdateAppBlocker(instance, systemUpdateAppBlockerProvider.get());
    injectRestrictionCoordinator(instance, restrictionCoordinatorProvider.get());
    injectPlayStoreBlockRepair(instance, playStoreBlockRepairProvider.get());
    injectWebViewProviderReleaseRepair(instance, webViewProviderReleaseRepairProvider.get());
    injectFrpAccountsRepair(instance, frpAccountsRepairProvider.get());
  }

  // Stores the providers without calling them; the returned injector can be reused for many
  // injectMembers calls, each of which pulls new values from the same providers.
  public static MembersInjector<MiraTraApplication> create(
      Provider<AppDistributionReporter> distributionReporterProvider,
      Provider<ManagementSessionGuard> managementSessionGuardProvider,
      Provider<SystemUpdateAppBlocker> systemUpdateAppBlockerProvider,
      Provider<AppRestrictionCoordinator> restrictionCoordinatorProvider,
      Provider<PlayStoreBlockRepair> playStoreBlockRepairProvider,
      Provider<WebViewProviderReleaseRepair> webViewProviderReleaseRepairProvider,
      Provider<FrpAccountsRepair> frpAccountsRepairProvider) {
    return new MiraTraApplication_MembersInjector(distributionReporterProvider, managementSessionGuardProvider, systemUpdateAppBlockerProvider, restrictionCoordinatorProvider, playStoreBlockRepairProvider, webViewProviderReleaseRepairProvider, frpAccountsRepairProvider);
  }

  // Assigns the field directly, so the field on MiraTraApplication must not be private. A null
  // argument is stored as-is, with no check.
  public static void injectDistributionReporter(MiraTraApplication instance,
      AppDistributionReporter distributionReporter) {
    instance.distributionReporter = distributionReporter;
  }

  public static void injectManagementSessionGuard(MiraTraApplication instance,
      ManagementSessionGuard managementSessionGuard) {
    instance.managementSessionGuard = managementSessionGuard;
  }

  public static void injectSystemUpdateAppBlocker(MiraTraApplication instance,
      SystemUpdateAppBlocker systemUpdateAppBlocker) {
    instance.systemUpdateAppBlocker = systemUpdateAppBlocker;
  }

  public static void injectRestrictionCoordinator(MiraTraApplication instance,
      AppRestrictionCoordinator restrictionCoordinator) {
    instance.restrictionCoordinator = restrictionCoordinator;
  }

  public static void injectPlayStoreBlockRepair(MiraTraApplication instance,
      PlayStoreBlockRepair playStoreBlockRepair) {
    instance.playStoreBlockRepair = playStoreBlockRepair;
  }

  public static void injectWebViewProviderReleaseRepair(MiraTraApplication instance,
      WebViewProviderReleaseRepair webViewProviderReleaseRepair) {
    instance.webViewProviderReleaseRepair = webViewProviderReleaseRepair;
  }

  // Last of the seven setters; injectMembers calls it after the other six fields are set.
  public static void injectFrpAccountsRepair(MiraTraApplication instance,
      FrpAccountsRepair frpAccountsRepair) {
    instance.frpAccountsRepair = frpAccountsRepair;
  }
}
