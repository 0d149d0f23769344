/*
 * Builds and holds the Dagger Hilt object graph for the MiraTra device-management app, with one
 * nested implementation class per component scope. In SingletonCImpl every binding is a
 * SwitchingProvider wrapped in DoubleCheck, and an integer id picks one case of a single switch,
 * so nothing is constructed until it is first requested. Activity, service, ViewModel, fragment
 * and view components keep back-references to the SingletonCImpl that built them and pull
 * dependencies from its provider fields. ViewModels are built fresh on each provider call and
 * reached through string-keyed maps handed to Hilt's ViewModel factory. The builder must receive
 * an ApplicationContextModule before build().
 */
package com.miratra.mdm;

import android.app.Activity;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.miratra.mdm.appblocker.AppBlockerViewModel;
import com.miratra.mdm.appblocker.AppBlockerViewModel_HiltModules;
import com.miratra.mdm.appblocker.AppBlockerViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miratra.mdm.appblocker.AppBlockerViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miratra.mdm.appblocker.BlockedAppEnforcer;
import com.miratra.mdm.appblocker.SystemUpdateAppBlocker;
import com.miratra.mdm.appblocker.schedule.AppRestrictionCoordinator;
import com.miratra.mdm.appblocker.schedule.AppScheduleCoordinator;
import com.miratra.mdm.appblocker.schedule.AppScheduleRepository;
import com.miratra.mdm.appblocker.schedule.ui.AppScheduleViewModel;
import com.miratra.mdm.appblocker.schedule.ui.AppScheduleViewModel_HiltModules;
import com.miratra.mdm.appblocker.schedule.ui.AppScheduleViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miratra.mdm.appblocker.schedule.ui.AppScheduleViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miratra.mdm.boot.impl.KioskDnsFilterBootTask;
import com.miratra.mdm.boot.impl.NetfreeWatchdogBootTask;
import com.miratra.mdm.boot.impl.PolicyIntegrityBootTask;
import com.miratra.mdm.boot.impl.ShowToastOnBootTask;
import com.miratra.mdm.boot.registry.BootTaskRegistry;
import com.miratra.mdm.data.db.AppDatabase;
import com.miratra.mdm.data.db.BlockedAppCacheDao;
import com.miratra.mdm.data.local.PreferencesManager;
import com.miratra.mdm.data.preset.SettingsPresetCodec;
import com.miratra.mdm.data.preset.SettingsPresetManager;
import com.miratra.mdm.data.repository.SettingsRepository;
import com.miratra.mdm.data.repository.SettingsRepositoryImpl;
import com.miratra.mdm.di.AppModule_ProvideAppDatabaseFactory;
import com.miratra.mdm.di.AppModule_ProvideAppDistributionReporterFactory;
import com.miratra.mdm.di.AppModule_ProvideBlockedAppCacheDaoFactory;
import com.miratra.mdm.di.AppModule_ProvideConnectionHistoryRepositoryFactory;
import com.miratra.mdm.di.AppModule_ProvideConnectivityManagerFactory;
import com.miratra.mdm.di.AppModule_ProvideDevicePolicyManagerFactory;
import com.miratra.mdm.di.AppModule_ProvideFirewallDaoFactory;
import com.miratra.mdm.di.AppModule_ProvideFirewallPolicyRepositoryFactory;
import com.miratra.mdm.di.AppModule_ProvideGsonFactory;
import com.miratra.mdm.di.AppModule_ProvideInstalledPackageInventoryProviderFactory;
import com.miratra.mdm.di.AppModule_ProvideMiniStoreUpdateCheckDaoFactory;
import com.miratra.mdm.di.AppModule_ProvideNetfreeWatchdogBootTaskFactory;
import com.miratra.mdm.di.AppModule_ProvidePreferencesManagerFactory;
import com.miratra.mdm.di.AppModule_ProvideSecureUpdateHelperFactory;
import com.miratra.mdm.di.AppModule_ProvideSettingsRepositoryFactory;
import com.miratra.mdm.di.AppModule_ProvideSharedPreferencesFactory;
import com.miratra.mdm.di.AppModule_ProvideShowToastOnBootTaskFactory;
import com.miratra.mdm.di.AppModule_ProvideUpdateManagerFactory;
import com.miratra.mdm.dns.DnsBlocklistRepository;
import com.miratra.mdm.dns.SecureDnsRepository;
import com.miratra.mdm.dns.WebsiteBlockRepository;
import com.miratra.mdm.donation.DonationApiClient;
import com.miratra.mdm.donation.DonationManager;
import com.miratra.mdm.donation.SupportPromptSchedule;
import com.miratra.mdm.features.impl.FrpAccountsRepair;
import com.miratra.mdm.features.impl.PlayStoreBlockRepair;
import com.miratra.mdm.features.impl.WebViewProviderReleaseRepair;
import com.miratra.mdm.features.registry.ProtectionStateReconciler;
import com.miratra.mdm.firewall.data.ConnectionHistoryRecorder;
import com.miratra.mdm.firewall.data.ConnectionHistoryRepository;
import com.miratra.mdm.firewall.data.ConnectionHistoryRepositoryImpl;
import com.miratra.mdm.firewall.data.FirewallCaptureSessionStore;
import com.miratra.mdm.firewall.data.FirewallDao;
import com.miratra.mdm.firewall.data.FirewallPolicyRepository;
import com.miratra.mdm.firewall.data.FirewallPolicyRepositoryImpl;
import com.miratra.mdm.firewall.ui.FirewallViewModel;
import com.miratra.mdm.firewall.ui.FirewallViewModel_HiltModules;
import com.miratra.mdm.firewall.ui.FirewallViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miratra.mdm.firewall.ui.FirewallViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miratra.mdm.kiosk.manager.KioskAssistantBlocker;
import com.miratra.mdm.kiosk.manager.KioskLockManager;
import com.miratra.mdm.kiosk.net.KioskDnsVpnService;
import com.miratra.mdm.kiosk.net.KioskDnsVpnService_MembersInjector;
import com.miratra.mdm.kiosk.network.KioskNetworkController;
import com.miratra.mdm.kiosk.ui.KioskActivity;
import com.miratra.mdm.kiosk.ui.KioskActivity_MembersInjector;
import com.miratra.mdm.kiosk.utils.KioskMemoryCleaner;
import com.miratra.mdm.kiosk.utils.SystemIndicatorsManager;
import com.miratra.mdm.kiosk.vm.KioskAccessSession;
import com.miratra.mdm.kiosk.vm.KioskAppSelectionViewModel;
import com.miratra.mdm.kiosk.vm.KioskAppSelectionViewModel_HiltModules;
import com.miratra.mdm.kiosk.vm.KioskAppSelectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miratra.mdm.kiosk.vm.KioskAppSelectionViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miratra.mdm.kiosk.vm.KioskBluetoothViewModel;
import com.miratra.mdm.kiosk.vm.KioskBluetoothViewModel_HiltModules;
import com.miratra.mdm.kiosk.vm.KioskBluetoothViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miratra.mdm.kiosk.vm.KioskBluetoothViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miratra.mdm.kiosk.vm.KioskManagementViewModel;
import com.miratra.mdm.kiosk.vm.KioskManagementViewModel_HiltModules;
import com.miratra.mdm.kiosk.vm.KioskManagementViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miratra.mdm.kiosk.vm.KioskManagementViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miratra.mdm.kiosk.vm.KioskViewModel;
import com.miratra.mdm.kiosk.vm.KioskViewModel_HiltModules;
import com.miratra.mdm.kiosk.vm.KioskViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miratra.mdm.kiosk.vm.KioskViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miratra.mdm.kiosk.vm.KioskWifiViewModel;
import com.miratra.mdm.kiosk.vm.KioskWifiViewModel_HiltModules;
import com.miratra.mdm.kiosk.vm.KioskWifiViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miratra.mdm.kiosk.vm.KioskWifiViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miratra.mdm.mastercode.MasterCodeCodec;
import com.miratra.mdm.mastercode.MasterCodeManager;
import com.miratra.mdm.mastercode.MasterCodeStore;
import com.miratra.mdm.mastercode.ui.PasswordResetViewModel;
import com.miratra.mdm.mastercode.ui.PasswordResetViewModel_HiltModules;
import com.miratra.mdm.mastercode.ui.PasswordResetViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miratra.mdm.mastercode.ui.PasswordResetViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miratra.mdm.ministore.background.MiniStoreUpdateCheckScheduler;
import com.miratra.mdm.ministore.data.IncompatibleUpdateMemory;
import com.miratra.mdm.ministore.data.MiniStoreCatalogClient;
import com.miratra.mdm.ministore.data.MiniStorePreferences;
import com.miratra.mdm.ministore.data.MiniStoreRepository;
import com.miratra.mdm.ministore.data.MiniStoreRestrictedPackages;
import com.miratra.mdm.ministore.data.MiniStoreUpdateCheckDao;
import com.miratra.mdm.ministore.data.PendingUpdatesIndicator;
import com.miratra.mdm.ministore.data.SignatureMismatchMemory;
import com.miratra.mdm.ministore.domain.MiniStoreAccessGate;
import com.miratra.mdm.ministore.domain.MiniStoreUpdateCoordinator;
import com.miratra.mdm.ministore.install.MiniStorePackageOperator;
import com.miratra.mdm.ministore.install.MiniStoreUpdateRunner;
import com.miratra.mdm.ministore.inventory.AndroidInstalledPackageInventoryProvider;
import com.miratra.mdm.ministore.inventory.InstalledPackageInventoryProvider;
import com.miratra.mdm.ministore.play.DeviceGoogleAccounts;
import com.miratra.mdm.ministore.play.GPlayHttpClient;
import com.miratra.mdm.ministore.play.PlayAccountSession;
import com.miratra.mdm.ministore.play.PlayCredentialStore;
import com.miratra.mdm.ministore.play.PlaySessionAudit;
import com.miratra.mdm.ministore.play.PlayUpdateSource;
import com.miratra.mdm.ministore.service.MiniStoreUpdateService;
import com.miratra.mdm.ministore.service.MiniStoreUpdateService_MembersInjector;
import com.miratra.mdm.ministore.ui.MiniStoreViewModel;
import com.miratra.mdm.ministore.ui.MiniStoreViewModel_HiltModules;
import com.miratra.mdm.ministore.ui.MiniStoreViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miratra.mdm.ministore.ui.MiniStoreViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miratra.mdm.ministore.ui.PlayLoginViewModel;
import com.miratra.mdm.ministore.ui.PlayLoginViewModel_HiltModules;
import com.miratra.mdm.ministore.ui.PlayLoginViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miratra.mdm.ministore.ui.PlayLoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miratra.mdm.provisioning.LocalProvisioningProbe;
import com.miratra.mdm.provisioning.MultimediaDeviceOwnerActivator;
import com.miratra.mdm.provisioning.SettingsScreenLocator;
import com.miratra.mdm.provisioning.WirelessDebugLocator;
import com.miratra.mdm.provisioning.adb.AccountGateRecoveryStore;
import com.miratra.mdm.provisioning.adb.AdbPairingClient;
import com.miratra.mdm.provisioning.adb.AdbPairingNotificationService;
import com.miratra.mdm.provisioning.adb.AdbPairingNotificationService_MembersInjector;
import com.miratra.mdm.provisioning.adb.ClassicAdbChannelOpener;
import com.miratra.mdm.provisioning.adb.LocalAdbClient;
import com.miratra.mdm.removal.RemovalApiClient;
import com.miratra.mdm.removal.RemovalPolicyManager;
import com.miratra.mdm.removal.RemovalStateStore;
import com.miratra.mdm.report.ReportApiClient;
import com.miratra.mdm.report.ReportHistoryStore;
import com.miratra.mdm.routes.data.RouteRepository;
import com.miratra.mdm.routes.domain.EmbeddedRouteApplier;
import com.miratra.mdm.routes.domain.RouteNetworkApplier;
import com.miratra.mdm.routes.domain.RouteSiteRestriction;
import com.miratra.mdm.routes.ui.EmbeddedRoutesViewModel;
import com.miratra.mdm.routes.ui.EmbeddedRoutesViewModel_HiltModules;
import com.miratra.mdm.routes.ui.EmbeddedRoutesViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miratra.mdm.routes.ui.EmbeddedRoutesViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miratra.mdm.security.ManagementSessionGuard;
import com.miratra.mdm.security.NetfreeCertificateManager;
import com.miratra.mdm.security.PasswordManager;
import com.miratra.mdm.security.SelfUninstallGuard;
import com.miratra.mdm.security.UninstallProtectionManager;
import com.miratra.mdm.services.BlockerVpnService;
import com.miratra.mdm.services.BlockerVpnService_MembersInjector;
import com.miratra.mdm.ui.navigation.AppNavigationViewModel;
import com.miratra.mdm.ui.navigation.AppNavigationViewModel_HiltModules;
import com.miratra.mdm.ui.navigation.AppNavigationViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miratra.mdm.ui.navigation.AppNavigationViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miratra.mdm.ui.screens.changepassword.ChangePasswordViewModel;
import com.miratra.mdm.ui.screens.changepassword.ChangePasswordViewModel_HiltModules;
import com.miratra.mdm.ui.screens.changepassword.ChangePasswordViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miratra.mdm.ui.screens.changepassword.ChangePasswordViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miratra.mdm.ui.screens.dashboard.DashboardViewModel;
import com.miratra.mdm.ui.screens.dashboard.DashboardViewModel_HiltModules;
import com.miratra.mdm.ui.screens.dashboard.DashboardViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miratra.mdm.ui.screens.dashboard.DashboardViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miratra.mdm.ui.screens.dashboard.donation.DonationViewModel;
import com.miratra.mdm.ui.screens.dashboard.donation.DonationViewModel_HiltModules;
import com.miratra.mdm.ui.screens.dashboard.donation.DonationViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miratra.mdm.ui.screens.dashboard.donation.DonationViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miratra.mdm.ui.screens.dashboard.donation.SupportPromptViewModel;
import com.miratra.mdm.ui.screens.dashboard.donation.SupportPromptViewModel_HiltModules;
import com.miratra.mdm.ui.screens.dashboard.donation.SupportPromptViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miratra.mdm.ui.screens.dashboard.donation.SupportPromptViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miratra.mdm.ui.screens.devicehealth.DeviceHealthViewModel;
import com.miratra.mdm.ui.screens.devicehealth.DeviceHealthViewModel_HiltModules;
import com.miratra.mdm.ui.screens.devicehealth.DeviceHealthViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miratra.mdm.ui.screens.devicehealth.DeviceHealthViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miratra.mdm.ui.screens.frpsettings.FrpSettingsViewModel;
import com.miratra.mdm.ui.screens.frpsettings.FrpSettingsViewModel_HiltModules;
import com.miratra.mdm.ui.screens.frpsettings.FrpSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miratra.mdm.ui.screens.frpsettings.FrpSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miratra.mdm.ui.screens.frpsettings.GoogleAccountIdResolver;
import com.miratra.mdm.ui.screens.kioskonly.KioskOnlySetupViewModel;
import com.miratra.mdm.ui.screens.kioskonly.KioskOnlySetupViewModel_HiltModules;
import com.miratra.mdm.ui.screens.kioskonly.KioskOnlySetupViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miratra.mdm.ui.screens.kioskonly.KioskOnlySetupViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miratra.mdm.ui.screens.logs.LogsViewModel;
import com.miratra.mdm.ui.screens.logs.LogsViewModel_HiltModules;
import com.miratra.mdm.ui.screens.logs.LogsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miratra.mdm.ui.screens.logs.LogsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miratra.mdm.ui.screens.netfreecert.NetfreeCertificatesViewModel;
import com.miratra.mdm.ui.screens.netfreecert.NetfreeCertificatesViewModel_HiltModules;
import com.miratra.mdm.ui.screens.netfreecert.NetfreeCertificatesViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miratra.mdm.ui.screens.netfreecert.NetfreeCertificatesViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miratra.mdm.ui.screens.provisioning.ProvisioningViewModel;
import com.miratra.mdm.ui.screens.provisioning.ProvisioningViewModel_HiltModules;
import com.miratra.mdm.ui.screens.provisioning.ProvisioningViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miratra.mdm.ui.screens.provisioning.ProvisioningViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miratra.mdm.ui.screens.report.ReportIssueViewModel;
import com.miratra.mdm.ui.screens.report.ReportIssueViewModel_HiltModules;
import com.miratra.mdm.ui.screens.report.ReportIssueViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miratra.mdm.ui.screens.report.ReportIssueViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miratra.mdm.ui.screens.securedns.SecureDnsViewModel;
import com.miratra.mdm.ui.screens.securedns.SecureDnsViewModel_HiltModules;
import com.miratra.mdm.ui.screens.securedns.SecureDnsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miratra.mdm.ui.screens.securedns.SecureDnsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miratra.mdm.ui.screens.settings.SettingsViewModel;
import com.miratra.mdm.ui.screens.settings.SettingsViewModel_HiltModules;
import com.miratra.mdm.ui.screens.settings.SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miratra.mdm.ui.screens.settings.SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miratra.mdm.ui.screens.setup.SetupViewModel;
import com.miratra.mdm.ui.screens.setup.SetupViewModel_HiltModules;
import com.miratra.mdm.ui.screens.setup.SetupViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miratra.mdm.ui.screens.setup.SetupViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miratra.mdm.ui.screens.siteblock.SiteBlockViewModel;
import com.miratra.mdm.ui.screens.siteblock.SiteBlockViewModel_HiltModules;
import com.miratra.mdm.ui.screens.siteblock.SiteBlockViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miratra.mdm.ui.screens.siteblock.SiteBlockViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miratra.mdm.ui.screens.uninstallprotection.UninstallProtectionViewModel;
import com.miratra.mdm.ui.screens.uninstallprotection.UninstallProtectionViewModel_HiltModules;
import com.miratra.mdm.ui.screens.uninstallprotection.UninstallProtectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miratra.mdm.ui.screens.uninstallprotection.UninstallProtectionViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miratra.mdm.ui.screens.updatesettings.UpdateSettingsViewModel;
import com.miratra.mdm.ui.screens.updatesettings.UpdateSettingsViewModel_HiltModules;
import com.miratra.mdm.ui.screens.updatesettings.UpdateSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miratra.mdm.ui.screens.updatesettings.UpdateSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miratra.mdm.ui.screens.welcome.WelcomeViewModel;
import com.miratra.mdm.ui.screens.welcome.WelcomeViewModel_HiltModules;
import com.miratra.mdm.ui.screens.welcome.WelcomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miratra.mdm.ui.screens.welcome.WelcomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miratra.mdm.utils.SecureUpdateHelper;
import com.miratra.mdm.utils.log.LogReportBuilder;
import com.miratra.mdm.utils.update.AppDistributionReporter;
import com.miratra.mdm.utils.update.ManualPackageInstaller;
import com.miratra.mdm.utils.update.UpdateManager;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Root of the dependency graph for MiraTraApplication. Each scope is a nested class:
 * SingletonCImpl holds app-wide objects. The retained-activity, activity, ViewModel, fragment,
 * view and service components reach those singletons through the one SingletonCImpl they were
 * created from.
 */
public final class DaggerMiraTraApplication_HiltComponents_SingletonC {
  /**
   * Private, so callers can reach the graph only through builder(); this outer class holds no
   * state and is never instantiated.
   */
  private DaggerMiraTraApplication_HiltComponents_SingletonC() {
  }

  /**
   * Returns a new Builder on every call, and builders share nothing. Two build() calls would
   * therefore produce two independent singleton components, each with its own set of memoized
   * objects.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects the one module the singleton component needs. Setters return this so that calls
   * chain, and build() can be called only after the module is set.
   */
  public static final class Builder {
    /**
     * Stays null until applicationContextModule(...) is called; build() rejects that null case.
     */
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    /**
     * Stores the module that supplies the application Context to nearly every binding below. A
     * null argument fails here in checkNotNull with a NullPointerException, so the failure shows
     * at the call site and not later inside some provider's get().
     */
    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * Throws if the module was never supplied, then constructs SingletonCImpl. Its constructor
     * wires every provider field before returning, but no dependency object exists yet at that
     * point.
     */
    public MiraTraApplication_HiltComponents.SingletonC build() {
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  /**
   * Owns every app-wide binding. Each provider field is assigned once in the constructor and never
   * reassigned. The object behind a field is created on its first get() and then returned
   * unchanged for the life of this component.
   */
  private static final class SingletonCImpl extends MiraTraApplication_HiltComponents.SingletonC {
    /**
     * Source of the Context passed to most constructors below. It is read through
     * ApplicationContextModule_ProvideContextFactory at each construction and is not cached in a
     * separate field.
     */
    private final ApplicationContextModule applicationContextModule;

    /**
     * Self-reference handed to each SwitchingProvider so that its switch can reach sibling
     * provider fields. The providers read those fields only inside get(), which cannot run before
     * the constructor has assigned them all.
     */
    private final SingletonCImpl singletonCImpl = this;

    /**
     * Backs PreferencesManager (id 1) and is also injected directly into KioskActivity, so both
     * see the same SharedPreferences object.
     */
    private Provider<SharedPreferences> provideSharedPreferencesProvider;

    /**
     * The most widely shared dependency in this graph: repositories and the route, DNS, schedule,
     * MiniStore, donation and report classes all take this one PreferencesManager instance.
     */
    private Provider<PreferencesManager> providePreferencesManagerProvider;

    private Provider<AppDistributionReporter> provideAppDistributionReporterProvider;

    /**
     * MiniStoreAccessGate has a no-argument constructor (id 4) but is still a scoped singleton.
     * ManagementSessionGuard and the app blocker, schedule, dashboard and MiniStore ViewModels all
     * receive the same gate, so any state it holds outlives individual screens.
     */
    private Provider<MiniStoreAccessGate> miniStoreAccessGateProvider;

    private Provider<FirewallCaptureSessionStore> firewallCaptureSessionStoreProvider;

    /**
     * Built from the access gate (4) and the firewall capture session store (5). It is injected
     * into the Application and into the navigation, kiosk management and settings ViewModels.
     */
    private Provider<ManagementSessionGuard> managementSessionGuardProvider;

    /**
     * Platform service obtained once from the module and then shared. The singletons, activities,
     * services and ViewModels that take a DevicePolicyManager all receive this one object.
     */
    private Provider<DevicePolicyManager> provideDevicePolicyManagerProvider;

    /**
     * AppDatabase (id 11) is built once and feeds three DAOs: BlockedAppCacheDao (10), FirewallDao
     * (18) and MiniStoreUpdateCheckDao (40). All of them therefore come from the same database
     * object.
     */
    private Provider<AppDatabase> provideAppDatabaseProvider;

    private Provider<BlockedAppCacheDao> provideBlockedAppCacheDaoProvider;

    /**
     * The implementation and its interface binding are separate scoped providers. Id 8 obtains its
     * value from this field, so the implementation is constructed once no matter which of the two
     * types is requested first.
     */
    private Provider<SettingsRepositoryImpl> settingsRepositoryImplProvider;

    /**
     * Requested by most consumers in this file, including both activities and many ViewModels. The
     * first access builds PreferencesManager, SharedPreferences, AppDatabase and
     * BlockedAppCacheDao underneath it.
     */
    private Provider<SettingsRepository> provideSettingsRepositoryProvider;

    private Provider<BlockedAppEnforcer> blockedAppEnforcerProvider;

    private Provider<RouteRepository> routeRepositoryProvider;

    private Provider<FirewallDao> provideFirewallDaoProvider;

    /**
     * Wraps FirewallDao (18). ConnectionHistoryRepositoryImpl (66) reads the same DAO, so firewall
     * policy and connection history share one DAO object.
     */
    private Provider<FirewallPolicyRepositoryImpl> firewallPolicyRepositoryImplProvider;

    /**
     * Interface binding handed to BlockerVpnService, RouteSiteRestriction and FirewallViewModel;
     * each gets the same instance.
     */
    private Provider<FirewallPolicyRepository> provideFirewallPolicyRepositoryProvider;

    /**
     * Links the route code to the firewall: RouteSiteRestriction (15) is the one route class here
     * that takes the firewall policy repository.
     */
    private Provider<RouteSiteRestriction> routeSiteRestrictionProvider;

    private Provider<EmbeddedRouteApplier> embeddedRouteApplierProvider;

    private Provider<SystemUpdateAppBlocker> systemUpdateAppBlockerProvider;

    private Provider<AppRestrictionCoordinator> appRestrictionCoordinatorProvider;

    private Provider<PlayStoreBlockRepair> playStoreBlockRepairProvider;

    private Provider<WebViewProviderReleaseRepair> webViewProviderReleaseRepairProvider;

    private Provider<FrpAccountsRepair> frpAccountsRepairProvider;

    /**
     * Gson (id 25) comes from a module method with no arguments. The schedule, removal, donation,
     * master-code, catalog and preset classes all share this instance.
     */
    private Provider<Gson> provideGsonProvider;

    private Provider<AppScheduleRepository> appScheduleRepositoryProvider;

    private Provider<AppScheduleCoordinator> appScheduleCoordinatorProvider;

    private Provider<DnsBlocklistRepository> dnsBlocklistRepositoryProvider;

    private Provider<WebsiteBlockRepository> websiteBlockRepositoryProvider;

    private Provider<SecureDnsRepository> secureDnsRepositoryProvider;

    private Provider<MiniStorePreferences> miniStorePreferencesProvider;

    private Provider<MiniStoreCatalogClient> miniStoreCatalogClientProvider;

    private Provider<GPlayHttpClient> gPlayHttpClientProvider;

    /**
     * Shared leaf of the Play chain. PlayCredentialStore, PlayAccountSession and PlayUpdateSource
     * all receive this same audit object.
     */
    private Provider<PlaySessionAudit> playSessionAuditProvider;

    private Provider<PlayCredentialStore> playCredentialStoreProvider;

    private Provider<PlayAccountSession> playAccountSessionProvider;

    private Provider<IncompatibleUpdateMemory> incompatibleUpdateMemoryProvider;

    private Provider<PlayUpdateSource> playUpdateSourceProvider;

    /**
     * The Context-backed inventory (id 39) is requested only by the interface binding (id 38).
     * MiniStoreRepository and MiniStoreUpdateCoordinator see it only as
     * InstalledPackageInventoryProvider.
     */
    private Provider<AndroidInstalledPackageInventoryProvider> androidInstalledPackageInventoryProvider;

    private Provider<InstalledPackageInventoryProvider> provideInstalledPackageInventoryProvider;

    private Provider<MiniStoreUpdateCheckDao> provideMiniStoreUpdateCheckDaoProvider;

    /**
     * UpdateManager (41) is built from Context, PreferencesManager and AppDistributionReporter.
     * MiniStoreRepository, MiniStoreUpdateRunner, DashboardViewModel and KioskViewModel share it.
     */
    private Provider<UpdateManager> provideUpdateManagerProvider;

    private Provider<MiniStoreRestrictedPackages> miniStoreRestrictedPackagesProvider;

    private Provider<SignatureMismatchMemory> signatureMismatchMemoryProvider;

    private Provider<PendingUpdatesIndicator> pendingUpdatesIndicatorProvider;

    /**
     * Central MiniStore object whose constructor takes thirteen dependencies.
     * MiniStorePackageOperator, MiniStoreUpdateRunner and three ViewModels all receive this one
     * instance.
     */
    private Provider<MiniStoreRepository> miniStoreRepositoryProvider;

    private Provider<MiniStoreUpdateCheckScheduler> miniStoreUpdateCheckSchedulerProvider;

    private Provider<MiniStoreUpdateCoordinator> miniStoreUpdateCoordinatorProvider;

    private Provider<SecureUpdateHelper> provideSecureUpdateHelperProvider;

    private Provider<KioskAssistantBlocker> kioskAssistantBlockerProvider;

    private Provider<KioskLockManager> kioskLockManagerProvider;

    private Provider<PasswordManager> passwordManagerProvider;

    private Provider<MiniStorePackageOperator> miniStorePackageOperatorProvider;

    /**
     * RemovalStateStore is shared three ways: RemovalPolicyManager (52), RemovalApiClient (54) and
     * DonationApiClient (62) all receive this instance.
     */
    private Provider<RemovalStateStore> removalStateStoreProvider;

    private Provider<RemovalApiClient> removalApiClientProvider;

    private Provider<RemovalPolicyManager> removalPolicyManagerProvider;

    private Provider<AccountGateRecoveryStore> accountGateRecoveryStoreProvider;

    private Provider<ManualPackageInstaller> manualPackageInstallerProvider;

    private Provider<SelfUninstallGuard> selfUninstallGuardProvider;

    /**
     * Built from Context, DevicePolicyManager, SettingsRepository and AppRestrictionCoordinator.
     * It is shared by DashboardViewModel and SettingsViewModel.
     */
    private Provider<ProtectionStateReconciler> protectionStateReconcilerProvider;

    private Provider<MiniStoreUpdateRunner> miniStoreUpdateRunnerProvider;

    private Provider<ConnectivityManager> provideConnectivityManagerProvider;

    private Provider<DonationApiClient> donationApiClientProvider;

    private Provider<DonationManager> donationManagerProvider;

    private Provider<SupportPromptSchedule> supportPromptScheduleProvider;

    private Provider<RouteNetworkApplier> routeNetworkApplierProvider;

    private Provider<ConnectionHistoryRepositoryImpl> connectionHistoryRepositoryImplProvider;

    private Provider<ConnectionHistoryRepository> provideConnectionHistoryRepositoryProvider;

    private Provider<DeviceGoogleAccounts> deviceGoogleAccountsProvider;

    private Provider<GoogleAccountIdResolver> googleAccountIdResolverProvider;

    private Provider<KioskNetworkController> kioskNetworkControllerProvider;

    /**
     * KioskAccessSession has no dependencies but is scoped. KioskManagementViewModel and
     * KioskViewModel therefore share one session object that outlives either ViewModel.
     */
    private Provider<KioskAccessSession> kioskAccessSessionProvider;

    private Provider<SystemIndicatorsManager> systemIndicatorsManagerProvider;

    private Provider<KioskMemoryCleaner> kioskMemoryCleanerProvider;

    private Provider<LogReportBuilder> logReportBuilderProvider;

    private Provider<NetfreeCertificateManager> netfreeCertificateManagerProvider;

    private Provider<MasterCodeCodec> masterCodeCodecProvider;

    private Provider<MasterCodeStore> masterCodeStoreProvider;

    private Provider<MasterCodeManager> masterCodeManagerProvider;

    /**
     * LocalAdbClient is shared by LocalProvisioningProbe (78), MultimediaDeviceOwnerActivator (82)
     * and ProvisioningViewModel, so all three use the same client object.
     */
    private Provider<LocalAdbClient> localAdbClientProvider;

    private Provider<WirelessDebugLocator> wirelessDebugLocatorProvider;

    private Provider<LocalProvisioningProbe> localProvisioningProbeProvider;

    private Provider<SettingsScreenLocator> settingsScreenLocatorProvider;

    private Provider<MultimediaDeviceOwnerActivator> multimediaDeviceOwnerActivatorProvider;

    private Provider<AdbPairingClient> adbPairingClientProvider;

    private Provider<ClassicAdbChannelOpener> classicAdbChannelOpenerProvider;

    private Provider<ReportApiClient> reportApiClientProvider;

    private Provider<ReportHistoryStore> reportHistoryStoreProvider;

    private Provider<SettingsPresetCodec> settingsPresetCodecProvider;

    /**
     * Needs the preset codec (88) plus fourteen other dependencies. SettingsViewModel receives
     * both this manager and the same codec instance.
     */
    private Provider<SettingsPresetManager> settingsPresetManagerProvider;

    private Provider<UninstallProtectionManager> uninstallProtectionManagerProvider;

    private Provider<ShowToastOnBootTask> provideShowToastOnBootTaskProvider;

    private Provider<NetfreeWatchdogBootTask> provideNetfreeWatchdogBootTaskProvider;

    /**
     * BootTaskRegistry (id 90) is scoped, but two of its four tasks come from the unscoped factory
     * methods policyIntegrityBootTask() and kioskDnsFilterBootTask(). Those run only when the
     * registry itself is first built.
     */
    private Provider<BootTaskRegistry> bootTaskRegistryProvider;

    /**
     * Wraps ConnectionHistoryRepository (65). It is injected only into BlockerVpnService.
     */
    private Provider<ConnectionHistoryRecorder> connectionHistoryRecorderProvider;

    /**
     * Runs all three initialize methods before returning, so every provider field is non-null by
     * the time any caller can reach this component. No get() is called here, so no dependency
     * object is built yet.
     */
    private SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      initialize(applicationContextModuleParam);
      initialize2(applicationContextModuleParam);
      initialize3(applicationContextModuleParam);

    }

    /**
     * Fills the first batch of provider fields. The order of assignment need not follow dependency
     * order, because DoubleCheck defers each SwitchingProvider until its first get(), and by then
     * all three batches have run. What must hold is that the id passed here matches the switch
     * case that builds the field's type. A mismatch still compiles and fails with
     * ClassCastException where the value is used.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      // The order here puts dependencies first: SharedPreferences (2) before PreferencesManager
      // (1) before AppDistributionReporter (0). Because of the lazy wrapping, that order is a
      // convention and not a requirement.
      this.provideSharedPreferencesProvider = DoubleCheck.provider(new SwitchingProvider<SharedPreferences>(singletonCImpl, 2));
      this.providePreferencesManagerProvider = DoubleCheck.provider(new SwitchingProvider<PreferencesManager>(singletonCImpl, 1));
      this.provideAppDistributionReporterProvider = DoubleCheck.provider(new SwitchingProvider<AppDistributionReporter>(singletonCImpl, 0));
      this.miniStoreAccessGateProvider = DoubleCheck.provider(new SwitchingProvider<MiniStoreAccessGate>(singletonCImpl, 4));
      this.firewallCaptureSessionStoreProvider = DoubleCheck.provider(new SwitchingProvider<FirewallCaptureSessionStore>(singletonCImpl, 5));
      // ManagementSessionGuard (id 3) is assigned after its two dependencies (4 and 5); swapping
      // these lines would change nothing.
      this.managementSessionGuardProvider = DoubleCheck.provider(new SwitchingProvider<ManagementSessionGuard>(singletonCImpl, 3));
      this.provideDevicePolicyManagerProvider = DoubleCheck.provider(new SwitchingProvider<DevicePolicyManager>(singletonCImpl, 7));
      // Database before DAO before repository implementation before interface (11, 10, 9, 8): the
      // chain that a first settingsRepository() call walks, built in reverse.
      this.provideAppDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<AppDatabase>(singletonCImpl, 11));
      this.provideBlockedAppCacheDaoProvider = DoubleCheck.provider(new SwitchingProvider<BlockedAppCacheDao>(singletonCImpl, 10));
      this.settingsRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<SettingsRepositoryImpl>(singletonCImpl, 9));
      this.provideSettingsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<SettingsRepository>(singletonCImpl, 8));
      this.blockedAppEnforcerProvider = DoubleCheck.provider(new SwitchingProvider<BlockedAppEnforcer>(singletonCImpl, 12));
      this.routeRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<RouteRepository>(singletonCImpl, 14));
      this.provideFirewallDaoProvider = DoubleCheck.provider(new SwitchingProvider<FirewallDao>(singletonCImpl, 18));
      this.firewallPolicyRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<FirewallPolicyRepositoryImpl>(singletonCImpl, 17));
      this.provideFirewallPolicyRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<FirewallPolicyRepository>(singletonCImpl, 16));
      this.routeSiteRestrictionProvider = DoubleCheck.provider(new SwitchingProvider<RouteSiteRestriction>(singletonCImpl, 15));
      this.embeddedRouteApplierProvider = DoubleCheck.provider(new SwitchingProvider<EmbeddedRouteApplier>(singletonCImpl, 13));
      // SystemUpdateAppBlocker has the low id 6 but is assigned late, after the enforcer, route
      // and firewall fields it depends on.
      this.systemUpdateAppBlockerProvider = DoubleCheck.provider(new SwitchingProvider<SystemUpdateAppBlocker>(singletonCImpl, 6));
      this.appRestrictionCoordinatorProvider = DoubleCheck.provider(new SwitchingProvider<AppRestrictionCoordinator>(singletonCImpl, 19));
      this.playStoreBlockRepairProvider = DoubleCheck.provider(new SwitchingProvider<PlayStoreBlockRepair>(singletonCImpl, 20));
      this.webViewProviderReleaseRepairProvider = DoubleCheck.provider(new SwitchingProvider<WebViewProviderReleaseRepair>(singletonCImpl, 21));
      this.frpAccountsRepairProvider = DoubleCheck.provider(new SwitchingProvider<FrpAccountsRepair>(singletonCImpl, 22));
      // Gson gets id 25 even though it is the leaf under AppScheduleRepository (24) and
      // AppScheduleCoordinator (23). Ids and field order are independent of each other.
      this.provideGsonProvider = DoubleCheck.provider(new SwitchingProvider<Gson>(singletonCImpl, 25));
      this.appScheduleRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AppScheduleRepository>(singletonCImpl, 24));
      this.appScheduleCoordinatorProvider = DoubleCheck.provider(new SwitchingProvider<AppScheduleCoordinator>(singletonCImpl, 23));
      this.dnsBlocklistRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<DnsBlocklistRepository>(singletonCImpl, 26));
      this.websiteBlockRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<WebsiteBlockRepository>(singletonCImpl, 27));
      this.secureDnsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<SecureDnsRepository>(singletonCImpl, 28));
      // MiniStorePreferences (31) is read by the catalog client (30), MiniStoreRepository (29),
      // the update coordinator (46) and SettingsViewModel.
      this.miniStorePreferencesProvider = DoubleCheck.provider(new SwitchingProvider<MiniStorePreferences>(singletonCImpl, 31));
      this.miniStoreCatalogClientProvider = DoubleCheck.provider(new SwitchingProvider<MiniStoreCatalogClient>(singletonCImpl, 30));
      this.gPlayHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<GPlayHttpClient>(singletonCImpl, 33));
      this.playSessionAuditProvider = DoubleCheck.provider(new SwitchingProvider<PlaySessionAudit>(singletonCImpl, 36));
      this.playCredentialStoreProvider = DoubleCheck.provider(new SwitchingProvider<PlayCredentialStore>(singletonCImpl, 35));
      this.playAccountSessionProvider = DoubleCheck.provider(new SwitchingProvider<PlayAccountSession>(singletonCImpl, 34));
      this.incompatibleUpdateMemoryProvider = DoubleCheck.provider(new SwitchingProvider<IncompatibleUpdateMemory>(singletonCImpl, 37));
      // PlayUpdateSource (32) is assigned after the HTTP client, audit, credential store, session
      // and incompatible-update memory it consumes.
      this.playUpdateSourceProvider = DoubleCheck.provider(new SwitchingProvider<PlayUpdateSource>(singletonCImpl, 32));
      this.androidInstalledPackageInventoryProvider = DoubleCheck.provider(new SwitchingProvider<AndroidInstalledPackageInventoryProvider>(singletonCImpl, 39));
      this.provideInstalledPackageInventoryProvider = DoubleCheck.provider(new SwitchingProvider<InstalledPackageInventoryProvider>(singletonCImpl, 38));
      this.provideMiniStoreUpdateCheckDaoProvider = DoubleCheck.provider(new SwitchingProvider<MiniStoreUpdateCheckDao>(singletonCImpl, 40));
      this.provideUpdateManagerProvider = DoubleCheck.provider(new SwitchingProvider<UpdateManager>(singletonCImpl, 41));
      this.miniStoreRestrictedPackagesProvider = DoubleCheck.provider(new SwitchingProvider<MiniStoreRestrictedPackages>(singletonCImpl, 42));
      this.signatureMismatchMemoryProvider = DoubleCheck.provider(new SwitchingProvider<SignatureMismatchMemory>(singletonCImpl, 43));
      this.pendingUpdatesIndicatorProvider = DoubleCheck.provider(new SwitchingProvider<PendingUpdatesIndicator>(singletonCImpl, 44));
    }

    /**
     * Second batch. MiniStoreRepository (29) is here even though its id is lower than many fields
     * in the first batch. Its first get() can run only after the constructor has assigned the
     * catalog, Play, inventory and DAO providers it reads.
     */
    @SuppressWarnings("unchecked")
    private void initialize2(final ApplicationContextModule applicationContextModuleParam) {
      this.miniStoreRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<MiniStoreRepository>(singletonCImpl, 29));
      this.miniStoreUpdateCheckSchedulerProvider = DoubleCheck.provider(new SwitchingProvider<MiniStoreUpdateCheckScheduler>(singletonCImpl, 45));
      this.miniStoreUpdateCoordinatorProvider = DoubleCheck.provider(new SwitchingProvider<MiniStoreUpdateCoordinator>(singletonCImpl, 46));
      this.provideSecureUpdateHelperProvider = DoubleCheck.provider(new SwitchingProvider<SecureUpdateHelper>(singletonCImpl, 47));
      // KioskAssistantBlocker (49) is assigned just before KioskLockManager (48), which takes it.
      // KioskActivity also receives the same blocker directly.
      this.kioskAssistantBlockerProvider = DoubleCheck.provider(new SwitchingProvider<KioskAssistantBlocker>(singletonCImpl, 49));
      this.kioskLockManagerProvider = DoubleCheck.provider(new SwitchingProvider<KioskLockManager>(singletonCImpl, 48));
      this.passwordManagerProvider = DoubleCheck.provider(new SwitchingProvider<PasswordManager>(singletonCImpl, 50));
      this.miniStorePackageOperatorProvider = DoubleCheck.provider(new SwitchingProvider<MiniStorePackageOperator>(singletonCImpl, 51));
      // RemovalStateStore (53) and RemovalApiClient (54) come before RemovalPolicyManager (52).
      // The client also reads the store, so the policy manager and the client work on one store
      // object.
      this.removalStateStoreProvider = DoubleCheck.provider(new SwitchingProvider<RemovalStateStore>(singletonCImpl, 53));
      this.removalApiClientProvider = DoubleCheck.provider(new SwitchingProvider<RemovalApiClient>(singletonCImpl, 54));
      this.removalPolicyManagerProvider = DoubleCheck.provider(new SwitchingProvider<RemovalPolicyManager>(singletonCImpl, 52));
      this.accountGateRecoveryStoreProvider = DoubleCheck.provider(new SwitchingProvider<AccountGateRecoveryStore>(singletonCImpl, 55));
      this.manualPackageInstallerProvider = DoubleCheck.provider(new SwitchingProvider<ManualPackageInstaller>(singletonCImpl, 56));
      this.selfUninstallGuardProvider = DoubleCheck.provider(new SwitchingProvider<SelfUninstallGuard>(singletonCImpl, 57));
      // ProtectionStateReconciler (58) takes the restriction coordinator from the first batch; it
      // builds lazily like the rest.
      this.protectionStateReconcilerProvider = DoubleCheck.provider(new SwitchingProvider<ProtectionStateReconciler>(singletonCImpl, 58));
      this.miniStoreUpdateRunnerProvider = DoubleCheck.provider(new SwitchingProvider<MiniStoreUpdateRunner>(singletonCImpl, 59));
      this.provideConnectivityManagerProvider = DoubleCheck.provider(new SwitchingProvider<ConnectivityManager>(singletonCImpl, 60));
      // DonationApiClient (62) reuses RemovalStateStore and does not get a store of its own.
      // DonationManager (61) then wraps that client.
      this.donationApiClientProvider = DoubleCheck.provider(new SwitchingProvider<DonationApiClient>(singletonCImpl, 62));
      this.donationManagerProvider = DoubleCheck.provider(new SwitchingProvider<DonationManager>(singletonCImpl, 61));
      this.supportPromptScheduleProvider = DoubleCheck.provider(new SwitchingProvider<SupportPromptSchedule>(singletonCImpl, 63));
      this.routeNetworkApplierProvider = DoubleCheck.provider(new SwitchingProvider<RouteNetworkApplier>(singletonCImpl, 64));
      // Implementation (66) before interface binding (65), the same pattern as the settings and
      // firewall repositories.
      this.connectionHistoryRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<ConnectionHistoryRepositoryImpl>(singletonCImpl, 66));
      this.provideConnectionHistoryRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ConnectionHistoryRepository>(singletonCImpl, 65));
      this.deviceGoogleAccountsProvider = DoubleCheck.provider(new SwitchingProvider<DeviceGoogleAccounts>(singletonCImpl, 67));
      this.googleAccountIdResolverProvider = DoubleCheck.provider(new SwitchingProvider<GoogleAccountIdResolver>(singletonCImpl, 68));
      // KioskNetworkController (69) is shared by KioskBluetoothViewModel, KioskWifiViewModel and
      // KioskViewModel.
      this.kioskNetworkControllerProvider = DoubleCheck.provider(new SwitchingProvider<KioskNetworkController>(singletonCImpl, 69));
      this.kioskAccessSessionProvider = DoubleCheck.provider(new SwitchingProvider<KioskAccessSession>(singletonCImpl, 70));
      this.systemIndicatorsManagerProvider = DoubleCheck.provider(new SwitchingProvider<SystemIndicatorsManager>(singletonCImpl, 71));
      this.kioskMemoryCleanerProvider = DoubleCheck.provider(new SwitchingProvider<KioskMemoryCleaner>(singletonCImpl, 72));
      this.logReportBuilderProvider = DoubleCheck.provider(new SwitchingProvider<LogReportBuilder>(singletonCImpl, 73));
      this.netfreeCertificateManagerProvider = DoubleCheck.provider(new SwitchingProvider<NetfreeCertificateManager>(singletonCImpl, 74));
    }

    /**
     * Third batch, covering master code, provisioning, reports, presets, uninstall protection and
     * boot tasks. Everything assigned here still builds lazily.
     */
    @SuppressWarnings("unchecked")
    private void initialize3(final ApplicationContextModule applicationContextModuleParam) {
      this.masterCodeCodecProvider = DoubleCheck.provider(new SwitchingProvider<MasterCodeCodec>(singletonCImpl, 76));
      this.masterCodeStoreProvider = DoubleCheck.provider(new SwitchingProvider<MasterCodeStore>(singletonCImpl, 77));
      // MasterCodeManager (75) combines codec (76), store (77) and PasswordManager (50). Codec and
      // store take the same Context and Gson but are separate objects.
      this.masterCodeManagerProvider = DoubleCheck.provider(new SwitchingProvider<MasterCodeManager>(singletonCImpl, 75));
      this.localAdbClientProvider = DoubleCheck.provider(new SwitchingProvider<LocalAdbClient>(singletonCImpl, 79));
      this.wirelessDebugLocatorProvider = DoubleCheck.provider(new SwitchingProvider<WirelessDebugLocator>(singletonCImpl, 80));
      // LocalProvisioningProbe (78) reuses LocalAdbClient (79) and WirelessDebugLocator (80), both
      // of which are also given to ProvisioningViewModel.
      this.localProvisioningProbeProvider = DoubleCheck.provider(new SwitchingProvider<LocalProvisioningProbe>(singletonCImpl, 78));
      this.settingsScreenLocatorProvider = DoubleCheck.provider(new SwitchingProvider<SettingsScreenLocator>(singletonCImpl, 81));
      this.multimediaDeviceOwnerActivatorProvider = DoubleCheck.provider(new SwitchingProvider<MultimediaDeviceOwnerActivator>(singletonCImpl, 82));
      this.adbPairingClientProvider = DoubleCheck.provider(new SwitchingProvider<AdbPairingClient>(singletonCImpl, 83));
      this.classicAdbChannelOpenerProvider = DoubleCheck.provider(new SwitchingProvider<ClassicAdbChannelOpener>(singletonCImpl, 84));
      this.reportApiClientProvider = DoubleCheck.provider(new SwitchingProvider<ReportApiClient>(singletonCImpl, 85));
      this.reportHistoryStoreProvider = DoubleCheck.provider(new SwitchingProvider<ReportHistoryStore>(singletonCImpl, 86));
      this.settingsPresetCodecProvider = DoubleCheck.provider(new SwitchingProvider<SettingsPresetCodec>(singletonCImpl, 88));
      // SettingsPresetManager (87) is assigned after its codec (88); the manager's other fourteen
      // dependencies come from earlier batches.
      this.settingsPresetManagerProvider = DoubleCheck.provider(new SwitchingProvider<SettingsPresetManager>(singletonCImpl, 87));
      this.uninstallProtectionManagerProvider = DoubleCheck.provider(new SwitchingProvider<UninstallProtectionManager>(singletonCImpl, 89));
      this.provideShowToastOnBootTaskProvider = DoubleCheck.provider(new SwitchingProvider<ShowToastOnBootTask>(singletonCImpl, 91));
      this.provideNetfreeWatchdogBootTaskProvider = DoubleCheck.provider(new SwitchingProvider<NetfreeWatchdogBootTask>(singletonCImpl, 92));
      // The registry (90) follows its two module-provided tasks (91, 92). Its other two tasks have
      // no field because they are not scoped.
      this.bootTaskRegistryProvider = DoubleCheck.provider(new SwitchingProvider<BootTaskRegistry>(singletonCImpl, 90));
      this.connectionHistoryRecorderProvider = DoubleCheck.provider(new SwitchingProvider<ConnectionHistoryRecorder>(singletonCImpl, 93));

    }

    /**
     * Field-injects the Application object. The injector fetches every value at once, so this call
     * builds AppDistributionReporter, ManagementSessionGuard, SystemUpdateAppBlocker,
     * AppRestrictionCoordinator and the three repair objects, along with transitive dependencies
     * such as SettingsRepository and AppDatabase.
     */
    @Override
    public void injectMiraTraApplication(MiraTraApplication miraTraApplication) {
      injectMiraTraApplication2(miraTraApplication);
    }

    /**
     * Returns an empty set, so nothing in this graph contributes a value for this flag.
     */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return Collections.<Boolean>emptySet();
    }

    /**
     * Hands out a new builder on each call. Retained components created from it read singletons
     * through the back-reference passed here.
     */
    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    /**
     * A new builder for each service. The Service given to it is checked for null but not stored
     * by ServiceCImpl.
     */
    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceCBuilder(singletonCImpl);
    }

    /**
     * Exposes the scoped AppScheduleCoordinator (id 23) to code that holds the component. The
     * first call builds it together with AppScheduleRepository and AppRestrictionCoordinator;
     * later calls return the same object.
     */
    @Override
    public AppScheduleCoordinator scheduleCoordinator() {
      return appScheduleCoordinatorProvider.get();
    }

    /**
     * Returns the DnsBlocklistRepository, which is the same instance BlockerVpnService receives
     * through injectDnsBlocklistRepository.
     */
    @Override
    public DnsBlocklistRepository repository() {
      return dnsBlocklistRepositoryProvider.get();
    }

    /**
     * Same WebsiteBlockRepository instance that BlockerVpnService, SiteBlockViewModel and
     * SettingsPresetManager receive.
     */
    @Override
    public WebsiteBlockRepository websiteBlockRepository() {
      return websiteBlockRepositoryProvider.get();
    }

    /**
     * AppRestrictionCoordinator (id 19) is the most shared coordinator in the graph. This returns
     * the instance that is also held by the schedule coordinator, the kiosk assistant blocker, the
     * repairs and many ViewModels.
     */
    @Override
    public AppRestrictionCoordinator restrictionCoordinator() {
      return appRestrictionCoordinatorProvider.get();
    }

    /**
     * Resolves id 8, which delegates to id 9. On a cold graph that means PreferencesManager (1,
     * then 2) and BlockedAppCacheDao (10, then 11) are built first.
     */
    @Override
    public SettingsRepository settingsRepository() {
      return provideSettingsRepositoryProvider.get();
    }

    /**
     * Returns the PreferencesManager that wraps the SharedPreferences singleton. The first call
     * builds both, SharedPreferences first.
     */
    @Override
    public PreferencesManager preferencesManager() {
      return providePreferencesManagerProvider.get();
    }

    /**
     * Returns the interface binding (16), which was itself obtained from
     * FirewallPolicyRepositoryImpl (17) over FirewallDao (18) and AppDatabase (11).
     */
    @Override
    public FirewallPolicyRepository firewallRepository() {
      return provideFirewallPolicyRepositoryProvider.get();
    }

    /**
     * SecureDnsRepository depends only on PreferencesManager, so its first call builds far less
     * than the other accessors.
     */
    @Override
    public SecureDnsRepository secureDnsRepository() {
      return secureDnsRepositoryProvider.get();
    }

    /**
     * The first call here is among the heaviest in the graph. MiniStoreRepository pulls in the
     * catalog client, the whole Play chain (HTTP client, credential store, session, audit and
     * incompatible-update memory), the package inventory, the update-check DAO and AppDatabase,
     * UpdateManager with AppDistributionReporter, and the settings repository.
     */
    @Override
    public MiniStoreRepository miniStoreRepository() {
      return miniStoreRepositoryProvider.get();
    }

    /**
     * MiniStoreUpdateCheckScheduler (45) needs only the application Context.
     */
    @Override
    public MiniStoreUpdateCheckScheduler scheduler() {
      return miniStoreUpdateCheckSchedulerProvider.get();
    }

    /**
     * BlockedAppEnforcer (12) needs Context, DevicePolicyManager and SettingsRepository. The same
     * instance also goes to SystemUpdateAppBlocker, MiniStorePackageOperator, AppBlockerViewModel,
     * SettingsPresetManager and the policy integrity boot task.
     */
    @Override
    public BlockedAppEnforcer blockedAppEnforcer() {
      return blockedAppEnforcerProvider.get();
    }

    /**
     * EmbeddedRouteApplier (13) pulls in RouteRepository and RouteSiteRestriction, and through the
     * latter the firewall repository chain.
     */
    @Override
    public EmbeddedRouteApplier embeddedRouteApplier() {
      return embeddedRouteApplierProvider.get();
    }

    /**
     * Same SystemUpdateAppBlocker that is injected into the Application. Once the Application has
     * been injected, this call is a cache hit.
     */
    @Override
    public SystemUpdateAppBlocker systemUpdateAppBlocker() {
      return systemUpdateAppBlockerProvider.get();
    }

    /**
     * MiniStoreUpdateCoordinator (46) shares the inventory provider, PlayUpdateSource, MiniStore
     * preferences, update-check DAO and restricted-package list with MiniStoreRepository, without
     * depending on the repository itself.
     */
    @Override
    public MiniStoreUpdateCoordinator coordinator() {
      return miniStoreUpdateCoordinatorProvider.get();
    }

    /**
     * Writes the seven fields in this fixed order, and each get() may build a chain. The first
     * line constructs PreferencesManager and SharedPreferences, so the guard and blocker lines
     * reuse them. Returns the same instance it was given.
     */
    private MiraTraApplication injectMiraTraApplication2(MiraTraApplication instance) {
      MiraTraApplication_MembersInjector.injectDistributionReporter(instance, provideAppDistributionReporterProvider.get());
      MiraTraApplication_MembersInjector.injectManagementSessionGuard(instance, managementSessionGuardProvider.get());
      MiraTraApplication_MembersInjector.injectSystemUpdateAppBlocker(instance, systemUpdateAppBlockerProvider.get());
      MiraTraApplication_MembersInjector.injectRestrictionCoordinator(instance, appRestrictionCoordinatorProvider.get());
      MiraTraApplication_MembersInjector.injectPlayStoreBlockRepair(instance, playStoreBlockRepairProvider.get());
      MiraTraApplication_MembersInjector.injectWebViewProviderReleaseRepair(instance, webViewProviderReleaseRepairProvider.get());
      MiraTraApplication_MembersInjector.injectFrpAccountsRepair(instance, frpAccountsRepairProvider.get());
      return instance;
    }

    /**
     * Not scoped, so every call builds a new PolicyIntegrityBootTask from ten arguments, nine of
     * them singletons. Only case 90 calls it, and that case runs once because BootTaskRegistry is
     * scoped, so one such task exists per component in practice.
     */
    PolicyIntegrityBootTask policyIntegrityBootTask() {
      return new PolicyIntegrityBootTask(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule), provideSettingsRepositoryProvider.get(), kioskLockManagerProvider.get(), selfUninstallGuardProvider.get(), appRestrictionCoordinatorProvider.get(), blockedAppEnforcerProvider.get(), systemUpdateAppBlockerProvider.get(), playStoreBlockRepairProvider.get(), webViewProviderReleaseRepairProvider.get(), frpAccountsRepairProvider.get());
    }

    /**
     * Also unscoped and called only from case 90; it takes nothing but the application Context.
     */
    KioskDnsFilterBootTask kioskDnsFilterBootTask() {
      return new KioskDnsFilterBootTask(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    /**
     * One Provider class serves every singleton binding: the id chosen in initialize picks one
     * case of the switch in get(). Nothing is cached here; caching comes from the DoubleCheck
     * wrapper around each instance.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      /**
       * Set at construction. Valid values are 0 through 93, and each one is bound to exactly one
       * provider field.
       */
      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // com.miratra.mdm.utils.update.AppDistributionReporter 
          // The reporter takes PreferencesManager. If nothing has requested that yet, the nested
          // get() builds id 1, which first builds id 2.
          return (T) AppModule_ProvideAppDistributionReporterFactory.provideAppDistributionReporter(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.providePreferencesManagerProvider.get());

          case 1: // com.miratra.mdm.data.local.PreferencesManager 
          return (T) AppModule_ProvidePreferencesManagerFactory.providePreferencesManager(singletonCImpl.provideSharedPreferencesProvider.get());

          case 2: // android.content.SharedPreferences 
          // Leaf binding built from the application Context alone.
          return (T) AppModule_ProvideSharedPreferencesFactory.provideSharedPreferences(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 3: // com.miratra.mdm.security.ManagementSessionGuard 
          // Takes the singletons from ids 4 and 5. Both are also handed directly to ViewModels, so
          // the guard and those ViewModels share the same objects.
          return (T) new ManagementSessionGuard(singletonCImpl.miniStoreAccessGateProvider.get(), singletonCImpl.firewallCaptureSessionStoreProvider.get());

          case 4: // com.miratra.mdm.ministore.domain.MiniStoreAccessGate 
          // No dependencies at all; the object exists only to be shared.
          return (T) new MiniStoreAccessGate();

          case 5: // com.miratra.mdm.firewall.data.FirewallCaptureSessionStore 
          return (T) new FirewallCaptureSessionStore(singletonCImpl.providePreferencesManagerProvider.get());

          case 6: // com.miratra.mdm.appblocker.SystemUpdateAppBlocker 
          // Seven arguments. RouteRepository is passed directly and also reached through
          // EmbeddedRouteApplier, and scoping makes both references the same object.
          return (T) new SystemUpdateAppBlocker(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideDevicePolicyManagerProvider.get(), singletonCImpl.providePreferencesManagerProvider.get(), singletonCImpl.provideSettingsRepositoryProvider.get(), singletonCImpl.blockedAppEnforcerProvider.get(), singletonCImpl.embeddedRouteApplierProvider.get(), singletonCImpl.routeRepositoryProvider.get());

          case 7: // android.app.admin.DevicePolicyManager 
          return (T) AppModule_ProvideDevicePolicyManagerFactory.provideDevicePolicyManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 8: // com.miratra.mdm.data.repository.SettingsRepository 
          // Interface binding. It gets the implementation from its own scoped provider and passes
          // it to the module method, so requesting either type first builds the implementation
          // once. Example: a first get() on id 8 triggers 9, which triggers 1 (and 2) and 10 (and
          // 11).
          return (T) AppModule_ProvideSettingsRepositoryFactory.provideSettingsRepository(singletonCImpl.settingsRepositoryImplProvider.get());

          case 9: // com.miratra.mdm.data.repository.SettingsRepositoryImpl 
          return (T) new SettingsRepositoryImpl(singletonCImpl.providePreferencesManagerProvider.get(), singletonCImpl.provideBlockedAppCacheDaoProvider.get());

          case 10: // com.miratra.mdm.data.db.BlockedAppCacheDao 
          // DAO built from the shared AppDatabase; ids 18 and 40 read the same database provider.
          return (T) AppModule_ProvideBlockedAppCacheDaoFactory.provideBlockedAppCacheDao(singletonCImpl.provideAppDatabaseProvider.get());

          case 11: // com.miratra.mdm.data.db.AppDatabase 
          return (T) AppModule_ProvideAppDatabaseFactory.provideAppDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 12: // com.miratra.mdm.appblocker.BlockedAppEnforcer 
          // Needs only platform objects and settings, which keeps it low in the graph so that
          // blockers, operators and presets can depend on it.
          return (T) new BlockedAppEnforcer(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideDevicePolicyManagerProvider.get(), singletonCImpl.provideSettingsRepositoryProvider.get());

          case 13: // com.miratra.mdm.routes.domain.EmbeddedRouteApplier 
          // Worked chain for a cold graph: 13 asks for 7 (DevicePolicyManager), 8 (settings), 1
          // (preferences), 14 (routes) and 15. Id 15 then asks for 16, 17 and 18, and 18 reuses 11
          // if that already exists.
          return (T) new EmbeddedRouteApplier(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideDevicePolicyManagerProvider.get(), singletonCImpl.provideSettingsRepositoryProvider.get(), singletonCImpl.providePreferencesManagerProvider.get(), singletonCImpl.routeRepositoryProvider.get(), singletonCImpl.routeSiteRestrictionProvider.get());

          case 14: // com.miratra.mdm.routes.data.RouteRepository 
          return (T) new RouteRepository(singletonCImpl.providePreferencesManagerProvider.get());

          case 15: // com.miratra.mdm.routes.domain.RouteSiteRestriction 
          // Takes the firewall policy repository alongside routes, settings and preferences;
          // RouteNetworkApplier (64) and EmbeddedRouteApplier (13) both receive this instance.
          return (T) new RouteSiteRestriction(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideDevicePolicyManagerProvider.get(), singletonCImpl.provideSettingsRepositoryProvider.get(), singletonCImpl.provideFirewallPolicyRepositoryProvider.get(), singletonCImpl.routeRepositoryProvider.get(), singletonCImpl.providePreferencesManagerProvider.get());

          case 16: // com.miratra.mdm.firewall.data.FirewallPolicyRepository 
          return (T) AppModule_ProvideFirewallPolicyRepositoryFactory.provideFirewallPolicyRepository(singletonCImpl.firewallPolicyRepositoryImplProvider.get());

          case 17: // com.miratra.mdm.firewall.data.FirewallPolicyRepositoryImpl 
          // The implementation is wired to FirewallDao only. Any further behavior lives in that
          // class and the DAO.
          return (T) new FirewallPolicyRepositoryImpl(singletonCImpl.provideFirewallDaoProvider.get());

          case 18: // com.miratra.mdm.firewall.data.FirewallDao 
          return (T) AppModule_ProvideFirewallDaoFactory.provideFirewallDao(singletonCImpl.provideAppDatabaseProvider.get());

          case 19: // com.miratra.mdm.appblocker.schedule.AppRestrictionCoordinator 
          // Depends only on platform and settings objects. That lets PlayStoreBlockRepair (20),
          // AppScheduleCoordinator (23), KioskAssistantBlocker (49) and others depend on it
          // without any cycle back.
          return (T) new AppRestrictionCoordinator(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideDevicePolicyManagerProvider.get(), singletonCImpl.provideSettingsRepositoryProvider.get(), singletonCImpl.providePreferencesManagerProvider.get());

          case 20: // com.miratra.mdm.features.impl.PlayStoreBlockRepair 
          // The only repair object that also takes the restriction coordinator; the WebView and
          // FRP repairs (21, 22) need only Context and settings.
          return (T) new PlayStoreBlockRepair(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideSettingsRepositoryProvider.get(), singletonCImpl.appRestrictionCoordinatorProvider.get());

          case 21: // com.miratra.mdm.features.impl.WebViewProviderReleaseRepair 
          return (T) new WebViewProviderReleaseRepair(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideSettingsRepositoryProvider.get());

          case 22: // com.miratra.mdm.features.impl.FrpAccountsRepair 
          return (T) new FrpAccountsRepair(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideSettingsRepositoryProvider.get());

          case 23: // com.miratra.mdm.appblocker.schedule.AppScheduleCoordinator 
          // Combines the schedule repository (24) with the restriction coordinator (19). The
          // coordinator is the same instance the Application holds.
          return (T) new AppScheduleCoordinator(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.appScheduleRepositoryProvider.get(), singletonCImpl.appRestrictionCoordinatorProvider.get());

          case 24: // com.miratra.mdm.appblocker.schedule.AppScheduleRepository 
          // Takes PreferencesManager and Gson.
          return (T) new AppScheduleRepository(singletonCImpl.providePreferencesManagerProvider.get(), singletonCImpl.provideGsonProvider.get());

          case 25: // com.google.gson.Gson 
          // Gson comes from a module method with no arguments, so its configuration lives entirely
          // in that module.
          return (T) AppModule_ProvideGsonFactory.provideGson();

          case 26: // com.miratra.mdm.dns.DnsBlocklistRepository 
          return (T) new DnsBlocklistRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.providePreferencesManagerProvider.get());

          case 27: // com.miratra.mdm.dns.WebsiteBlockRepository 
          return (T) new WebsiteBlockRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.providePreferencesManagerProvider.get());

          case 28: // com.miratra.mdm.dns.SecureDnsRepository 
          return (T) new SecureDnsRepository(singletonCImpl.providePreferencesManagerProvider.get());

          case 29: // com.miratra.mdm.ministore.data.MiniStoreRepository 
          // Thirteen arguments. The first get() here resolves ids 30 to 44 as needed, and 11
          // beneath 40, before this constructor runs.
          return (T) new MiniStoreRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.miniStoreCatalogClientProvider.get(), singletonCImpl.playUpdateSourceProvider.get(), singletonCImpl.miniStorePreferencesProvider.get(), singletonCImpl.providePreferencesManagerProvider.get(), singletonCImpl.provideDevicePolicyManagerProvider.get(), singletonCImpl.provideInstalledPackageInventoryProvider.get(), singletonCImpl.provideMiniStoreUpdateCheckDaoProvider.get(), singletonCImpl.provideUpdateManagerProvider.get(), singletonCImpl.provideSettingsRepositoryProvider.get(), singletonCImpl.miniStoreRestrictedPackagesProvider.get(), singletonCImpl.signatureMismatchMemoryProvider.get(), singletonCImpl.pendingUpdatesIndicatorProvider.get());

          case 30: // com.miratra.mdm.ministore.data.MiniStoreCatalogClient 
          // The catalog client shares Gson and MiniStorePreferences with other MiniStore classes.
          return (T) new MiniStoreCatalogClient(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideGsonProvider.get(), singletonCImpl.miniStorePreferencesProvider.get());

          case 31: // com.miratra.mdm.ministore.data.MiniStorePreferences 
          return (T) new MiniStorePreferences(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.providePreferencesManagerProvider.get());

          case 32: // com.miratra.mdm.ministore.play.PlayUpdateSource 
          // PlayUpdateSource receives the HTTP client, account session and audit. The session (34)
          // was itself built with the same HTTP client and audit, so all three objects are shared.
          return (T) new PlayUpdateSource(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.gPlayHttpClientProvider.get(), singletonCImpl.playAccountSessionProvider.get(), singletonCImpl.playSessionAuditProvider.get(), singletonCImpl.incompatibleUpdateMemoryProvider.get());

          case 33: // com.miratra.mdm.ministore.play.GPlayHttpClient 
          // No constructor arguments, not even a Context.
          return (T) new GPlayHttpClient();

          case 34: // com.miratra.mdm.ministore.play.PlayAccountSession 
          // The session, credential store (35) and audit (36) form a chain where the audit is
          // fetched twice, once directly and once through the store, and both fetches return the
          // same object.
          return (T) new PlayAccountSession(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.gPlayHttpClientProvider.get(), singletonCImpl.playCredentialStoreProvider.get(), singletonCImpl.playSessionAuditProvider.get());

          case 35: // com.miratra.mdm.ministore.play.PlayCredentialStore 
          return (T) new PlayCredentialStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.playSessionAuditProvider.get());

          case 36: // com.miratra.mdm.ministore.play.PlaySessionAudit 
          return (T) new PlaySessionAudit(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 37: // com.miratra.mdm.ministore.data.IncompatibleUpdateMemory 
          return (T) new IncompatibleUpdateMemory(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 38: // com.miratra.mdm.ministore.inventory.InstalledPackageInventoryProvider 
          // Interface binding over id 39, so consumers see the interface type and the
          // Android-backed implementation is built once.
          return (T) AppModule_ProvideInstalledPackageInventoryProviderFactory.provideInstalledPackageInventoryProvider(singletonCImpl.androidInstalledPackageInventoryProvider.get());

          case 39: // com.miratra.mdm.ministore.inventory.AndroidInstalledPackageInventoryProvider 
          return (T) new AndroidInstalledPackageInventoryProvider(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 40: // com.miratra.mdm.ministore.data.MiniStoreUpdateCheckDao 
          // Third DAO from the shared database; it is used by MiniStoreRepository and
          // MiniStoreUpdateCoordinator.
          return (T) AppModule_ProvideMiniStoreUpdateCheckDaoFactory.provideMiniStoreUpdateCheckDao(singletonCImpl.provideAppDatabaseProvider.get());

          case 41: // com.miratra.mdm.utils.update.UpdateManager 
          // UpdateManager reuses AppDistributionReporter (id 0), the same object injected into the
          // Application.
          return (T) AppModule_ProvideUpdateManagerFactory.provideUpdateManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.providePreferencesManagerProvider.get(), singletonCImpl.provideAppDistributionReporterProvider.get());

          case 42: // com.miratra.mdm.ministore.data.MiniStoreRestrictedPackages 
          // Restricted-package list built from Context, settings and preferences.
          // MiniStoreRepository and the update coordinator receive the same list object.
          return (T) new MiniStoreRestrictedPackages(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideSettingsRepositoryProvider.get(), singletonCImpl.providePreferencesManagerProvider.get());

          case 43: // com.miratra.mdm.ministore.data.SignatureMismatchMemory 
          return (T) new SignatureMismatchMemory(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 44: // com.miratra.mdm.ministore.data.PendingUpdatesIndicator 
          return (T) new PendingUpdatesIndicator(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.providePreferencesManagerProvider.get());

          case 45: // com.miratra.mdm.ministore.background.MiniStoreUpdateCheckScheduler 
          return (T) new MiniStoreUpdateCheckScheduler(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 46: // com.miratra.mdm.ministore.domain.MiniStoreUpdateCoordinator 
          // Six arguments that overlap with MiniStoreRepository's. Building this coordinator first
          // leaves those shared pieces cached for the repository.
          return (T) new MiniStoreUpdateCoordinator(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideInstalledPackageInventoryProvider.get(), singletonCImpl.playUpdateSourceProvider.get(), singletonCImpl.miniStorePreferencesProvider.get(), singletonCImpl.provideMiniStoreUpdateCheckDaoProvider.get(), singletonCImpl.miniStoreRestrictedPackagesProvider.get());

          case 47: // com.miratra.mdm.utils.SecureUpdateHelper 
          // Module-provided helper. ManualPackageInstaller (56) and MainActivity receive this
          // instance.
          return (T) AppModule_ProvideSecureUpdateHelperFactory.provideSecureUpdateHelper(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 48: // com.miratra.mdm.kiosk.manager.KioskLockManager 
          // KioskLockManager needs the assistant blocker (49), which in turn needs
          // AppRestrictionCoordinator (19). Building the lock manager on a cold graph therefore
          // also builds the restriction coordinator.
          return (T) new KioskLockManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideDevicePolicyManagerProvider.get(), singletonCImpl.provideSettingsRepositoryProvider.get(), singletonCImpl.kioskAssistantBlockerProvider.get());

          case 49: // com.miratra.mdm.kiosk.manager.KioskAssistantBlocker 
          return (T) new KioskAssistantBlocker(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideSettingsRepositoryProvider.get(), singletonCImpl.appRestrictionCoordinatorProvider.get());

          case 50: // com.miratra.mdm.security.PasswordManager 
          // PasswordManager reads only the settings repository. MasterCodeManager and many
          // ViewModels receive this same instance.
          return (T) new PasswordManager(singletonCImpl.provideSettingsRepositoryProvider.get());

          case 51: // com.miratra.mdm.ministore.install.MiniStorePackageOperator 
          // MiniStorePackageOperator depends on MiniStoreRepository, so its first get() builds the
          // full MiniStore chain described at id 29 before the operator itself.
          return (T) new MiniStorePackageOperator(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideDevicePolicyManagerProvider.get(), singletonCImpl.miniStoreRepositoryProvider.get(), singletonCImpl.playUpdateSourceProvider.get(), singletonCImpl.appRestrictionCoordinatorProvider.get(), singletonCImpl.blockedAppEnforcerProvider.get(), singletonCImpl.incompatibleUpdateMemoryProvider.get());

          case 52: // com.miratra.mdm.removal.RemovalPolicyManager 
          // Store and API client are fetched separately, but the client was built with the same
          // store, so the manager and client share it.
          return (T) new RemovalPolicyManager(singletonCImpl.removalStateStoreProvider.get(), singletonCImpl.removalApiClientProvider.get());

          case 53: // com.miratra.mdm.removal.RemovalStateStore 
          return (T) new RemovalStateStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideGsonProvider.get());

          case 54: // com.miratra.mdm.removal.RemovalApiClient 
          // The client takes Gson and the removal store and no Context.
          return (T) new RemovalApiClient(singletonCImpl.provideGsonProvider.get(), singletonCImpl.removalStateStoreProvider.get());

          case 55: // com.miratra.mdm.provisioning.adb.AccountGateRecoveryStore 
          return (T) new AccountGateRecoveryStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 56: // com.miratra.mdm.utils.update.ManualPackageInstaller 
          // ManualPackageInstaller takes SecureUpdateHelper (47), the same instance MainActivity
          // receives.
          return (T) new ManualPackageInstaller(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideSecureUpdateHelperProvider.get());

          case 57: // com.miratra.mdm.security.SelfUninstallGuard 
          return (T) new SelfUninstallGuard(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideDevicePolicyManagerProvider.get());

          case 58: // com.miratra.mdm.features.registry.ProtectionStateReconciler 
          // Same dependencies as AppRestrictionCoordinator plus the coordinator itself; it is
          // handed to the dashboard and settings ViewModels.
          return (T) new ProtectionStateReconciler(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideDevicePolicyManagerProvider.get(), singletonCImpl.provideSettingsRepositoryProvider.get(), singletonCImpl.appRestrictionCoordinatorProvider.get());

          case 59: // com.miratra.mdm.ministore.install.MiniStoreUpdateRunner 
          // MiniStoreUpdateRunner combines the repository (29), the operator (51) and
          // UpdateManager (41). The operator also reads the repository, so both see one repository
          // object.
          return (T) new MiniStoreUpdateRunner(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.miniStoreRepositoryProvider.get(), singletonCImpl.miniStorePackageOperatorProvider.get(), singletonCImpl.provideUpdateManagerProvider.get());

          case 60: // android.net.ConnectivityManager 
          // Platform ConnectivityManager from the module. Only DeviceHealthViewModel takes it.
          return (T) AppModule_ProvideConnectivityManagerFactory.provideConnectivityManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 61: // com.miratra.mdm.donation.DonationManager 
          return (T) new DonationManager(singletonCImpl.donationApiClientProvider.get());

          case 62: // com.miratra.mdm.donation.DonationApiClient 
          // Reuses RemovalStateStore (53); if removal code has run already, the store is a cache
          // hit.
          return (T) new DonationApiClient(singletonCImpl.provideGsonProvider.get(), singletonCImpl.removalStateStoreProvider.get());

          case 63: // com.miratra.mdm.donation.SupportPromptSchedule 
          return (T) new SupportPromptSchedule(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.providePreferencesManagerProvider.get());

          case 64: // com.miratra.mdm.routes.domain.RouteNetworkApplier 
          // RouteNetworkApplier shares RouteRepository and RouteSiteRestriction with
          // EmbeddedRouteApplier (13).
          return (T) new RouteNetworkApplier(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideDevicePolicyManagerProvider.get(), singletonCImpl.provideSettingsRepositoryProvider.get(), singletonCImpl.routeRepositoryProvider.get(), singletonCImpl.routeSiteRestrictionProvider.get());

          case 65: // com.miratra.mdm.firewall.data.ConnectionHistoryRepository 
          // Interface binding over id 66, matching the settings and firewall pattern.
          return (T) AppModule_ProvideConnectionHistoryRepositoryFactory.provideConnectionHistoryRepository(singletonCImpl.connectionHistoryRepositoryImplProvider.get());

          case 66: // com.miratra.mdm.firewall.data.ConnectionHistoryRepositoryImpl 
          // Reads the same FirewallDao as the policy repository (17).
          return (T) new ConnectionHistoryRepositoryImpl(singletonCImpl.provideFirewallDaoProvider.get());

          case 67: // com.miratra.mdm.ministore.play.DeviceGoogleAccounts 
          // DeviceGoogleAccounts is shared by FRP settings, MiniStore, Play login and issue-report
          // ViewModels.
          return (T) new DeviceGoogleAccounts(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideDevicePolicyManagerProvider.get());

          case 68: // com.miratra.mdm.ui.screens.frpsettings.GoogleAccountIdResolver 
          return (T) new GoogleAccountIdResolver(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 69: // com.miratra.mdm.kiosk.network.KioskNetworkController 
          return (T) new KioskNetworkController(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideDevicePolicyManagerProvider.get());

          case 70: // com.miratra.mdm.kiosk.vm.KioskAccessSession 
          // No dependencies; scoped only so that the same session object is shared.
          return (T) new KioskAccessSession();

          case 71: // com.miratra.mdm.kiosk.utils.SystemIndicatorsManager 
          return (T) new SystemIndicatorsManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 72: // com.miratra.mdm.kiosk.utils.KioskMemoryCleaner 
          return (T) new KioskMemoryCleaner(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 73: // com.miratra.mdm.utils.log.LogReportBuilder 
          return (T) new LogReportBuilder(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 74: // com.miratra.mdm.security.NetfreeCertificateManager 
          return (T) new NetfreeCertificateManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideDevicePolicyManagerProvider.get());

          case 75: // com.miratra.mdm.mastercode.MasterCodeManager 
          // Needs the codec, store and PasswordManager. The PasswordManager here is the same one
          // the password-change ViewModel uses.
          return (T) new MasterCodeManager(singletonCImpl.masterCodeCodecProvider.get(), singletonCImpl.masterCodeStoreProvider.get(), singletonCImpl.passwordManagerProvider.get());

          case 76: // com.miratra.mdm.mastercode.MasterCodeCodec 
          return (T) new MasterCodeCodec(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideGsonProvider.get());

          case 77: // com.miratra.mdm.mastercode.MasterCodeStore 
          return (T) new MasterCodeStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideGsonProvider.get());

          case 78: // com.miratra.mdm.provisioning.LocalProvisioningProbe 
          // The probe receives LocalAdbClient and WirelessDebugLocator, both shared with other
          // provisioning classes.
          return (T) new LocalProvisioningProbe(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.localAdbClientProvider.get(), singletonCImpl.wirelessDebugLocatorProvider.get());

          case 79: // com.miratra.mdm.provisioning.adb.LocalAdbClient 
          return (T) new LocalAdbClient(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 80: // com.miratra.mdm.provisioning.WirelessDebugLocator 
          return (T) new WirelessDebugLocator(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 81: // com.miratra.mdm.provisioning.SettingsScreenLocator 
          return (T) new SettingsScreenLocator(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 82: // com.miratra.mdm.provisioning.MultimediaDeviceOwnerActivator 
          // Shares LocalAdbClient with the probe and takes AccountGateRecoveryStore (55), which
          // AppNavigationViewModel and ProvisioningViewModel also receive.
          return (T) new MultimediaDeviceOwnerActivator(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.localAdbClientProvider.get(), singletonCImpl.accountGateRecoveryStoreProvider.get());

          case 83: // com.miratra.mdm.provisioning.adb.AdbPairingClient 
          return (T) new AdbPairingClient(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 84: // com.miratra.mdm.provisioning.adb.ClassicAdbChannelOpener 
          return (T) new ClassicAdbChannelOpener(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 85: // com.miratra.mdm.report.ReportApiClient 
          // No constructor arguments.
          return (T) new ReportApiClient();

          case 86: // com.miratra.mdm.report.ReportHistoryStore 
          return (T) new ReportHistoryStore(singletonCImpl.providePreferencesManagerProvider.get());

          case 87: // com.miratra.mdm.data.preset.SettingsPresetManager 
          // Fifteen arguments, the widest constructor among the singletons. It spans schedules,
          // restrictions, blockers, the firewall DAO, routes, website blocks and the kiosk lock,
          // so building it cold constructs most of the policy graph.
          return (T) new SettingsPresetManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideSettingsRepositoryProvider.get(), singletonCImpl.providePreferencesManagerProvider.get(), singletonCImpl.settingsPresetCodecProvider.get(), singletonCImpl.provideDevicePolicyManagerProvider.get(), singletonCImpl.appScheduleCoordinatorProvider.get(), singletonCImpl.appRestrictionCoordinatorProvider.get(), singletonCImpl.blockedAppEnforcerProvider.get(), singletonCImpl.systemUpdateAppBlockerProvider.get(), singletonCImpl.provideFirewallDaoProvider.get(), singletonCImpl.routeRepositoryProvider.get(), singletonCImpl.embeddedRouteApplierProvider.get(), singletonCImpl.routeNetworkApplierProvider.get(), singletonCImpl.websiteBlockRepositoryProvider.get(), singletonCImpl.kioskLockManagerProvider.get());

          case 88: // com.miratra.mdm.data.preset.SettingsPresetCodec 
          return (T) new SettingsPresetCodec(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideGsonProvider.get());

          case 89: // com.miratra.mdm.security.UninstallProtectionManager 
          return (T) new UninstallProtectionManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideDevicePolicyManagerProvider.get());

          case 90: // com.miratra.mdm.boot.registry.BootTaskRegistry 
          // Built once. It takes the two module-provided tasks (91, 92) and then the two unscoped
          // tasks from the factory methods, in this argument order.
          return (T) new BootTaskRegistry(singletonCImpl.provideShowToastOnBootTaskProvider.get(), singletonCImpl.provideNetfreeWatchdogBootTaskProvider.get(), singletonCImpl.policyIntegrityBootTask(), singletonCImpl.kioskDnsFilterBootTask());

          case 91: // com.miratra.mdm.boot.impl.ShowToastOnBootTask 
          // Module-provided task that needs Context and settings.
          return (T) AppModule_ProvideShowToastOnBootTaskFactory.provideShowToastOnBootTask(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideSettingsRepositoryProvider.get());

          case 92: // com.miratra.mdm.boot.impl.NetfreeWatchdogBootTask 
          // Module-provided task that needs only Context.
          return (T) AppModule_ProvideNetfreeWatchdogBootTaskFactory.provideNetfreeWatchdogBootTask(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 93: // com.miratra.mdm.firewall.data.ConnectionHistoryRecorder 
          return (T) new ConnectionHistoryRecorder(singletonCImpl.provideConnectionHistoryRepositoryProvider.get());

          // Reached only when a SwitchingProvider was given an id outside 0 to 93. A new binding
          // needs both a field assignment with a fresh id and a matching case here.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Builder for the activity-retained component. It requires a SavedStateHandleHolder, which
   * build() checks and ActivityRetainedCImpl receives but does not store.
   */
  private static final class ActivityRetainedCBuilder implements MiraTraApplication_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(SavedStateHandleHolder savedStateHandleHolder) {
      // Null fails here with NullPointerException; build() separately rejects a holder that was
      // never set.
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public MiraTraApplication_HiltComponents.ActivityRetainedC build() {
      // Throws if savedStateHandleHolder(...) was not called before build().
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  /**
   * Scope between the application and single activities. Its only binding of its own is
   * ActivityRetainedLifecycle; everything else comes from the singleton component.
   */
  private static final class ActivityRetainedCImpl extends MiraTraApplication_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    /**
     * Wrapped in DoubleCheck, so every activity component built from this retained component sees
     * one lifecycle object.
     */
    private Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    private ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      // The holder parameter is passed to initialize and used nowhere else.
      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // Id 0 is the only case of this component's switch.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Each activity component built here shares this retained component, and so do the ViewModel
      // components those activities create.
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Same id-switch pattern as the singleton provider, with a single case.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          // Lifecycle object from Hilt's retained-lifecycle module; it takes no arguments.
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          // Any id other than 0 is rejected with AssertionError.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Builder for a service component. It requires the Service instance and keeps it only until
   * build().
   */
  private static final class ServiceCBuilder implements MiraTraApplication_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      // Null fails immediately with NullPointerException.
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public MiraTraApplication_HiltComponents.ServiceC build() {
      // Throws if service(...) was never called.
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  /**
   * The service component has no scoped bindings of its own. Each inject method fills a service's
   * fields with singletons, building them on first use.
   */
  private static final class ServiceCImpl extends MiraTraApplication_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    /**
     * The Service argument is accepted but not kept, since no binding here depends on it.
     */
    private ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }

    @Override
    public void injectMainService(MainService mainService) {
      injectMainService2(mainService);
    }

    @Override
    public void injectKioskDnsVpnService(KioskDnsVpnService kioskDnsVpnService) {
      injectKioskDnsVpnService2(kioskDnsVpnService);
    }

    @Override
    public void injectMiniStoreUpdateService(MiniStoreUpdateService miniStoreUpdateService) {
      injectMiniStoreUpdateService2(miniStoreUpdateService);
    }

    @Override
    public void injectAdbPairingNotificationService(
        AdbPairingNotificationService adbPairingNotificationService) {
      injectAdbPairingNotificationService2(adbPairingNotificationService);
    }

    @Override
    public void injectBlockerVpnService(BlockerVpnService blockerVpnService) {
      injectBlockerVpnService2(blockerVpnService);
    }

    /**
     * MainService receives the BootTaskRegistry. The first such injection builds all four boot
     * tasks and, through the policy integrity task, much of the policy graph.
     */
    private MainService injectMainService2(MainService instance) {
      MainService_MembersInjector.injectBootTaskRegistry(instance, singletonCImpl.bootTaskRegistryProvider.get());
      return instance;
    }

    /**
     * Only the DevicePolicyManager; it is the same instance BlockerVpnService and the activities
     * get.
     */
    private KioskDnsVpnService injectKioskDnsVpnService2(KioskDnsVpnService instance) {
      KioskDnsVpnService_MembersInjector.injectDevicePolicyManager(instance, singletonCImpl.provideDevicePolicyManagerProvider.get());
      return instance;
    }

    /**
     * The runner's first get() builds the repository, package operator and UpdateManager chains.
     */
    private MiniStoreUpdateService injectMiniStoreUpdateService2(MiniStoreUpdateService instance) {
      MiniStoreUpdateService_MembersInjector.injectRunner(instance, singletonCImpl.miniStoreUpdateRunnerProvider.get());
      return instance;
    }

    /**
     * Three provisioning singletons. WirelessDebugLocator, MultimediaDeviceOwnerActivator and
     * AdbPairingClient are the same instances ProvisioningViewModel receives.
     */
    private AdbPairingNotificationService injectAdbPairingNotificationService2(
        AdbPairingNotificationService instance) {
      AdbPairingNotificationService_MembersInjector.injectPairingClient(instance, singletonCImpl.adbPairingClientProvider.get());
      AdbPairingNotificationService_MembersInjector.injectWirelessDebugLocator(instance, singletonCImpl.wirelessDebugLocatorProvider.get());
      AdbPairingNotificationService_MembersInjector.injectActivator(instance, singletonCImpl.multimediaDeviceOwnerActivatorProvider.get());
      return instance;
    }

    /**
     * Six fields set in a fixed order. The firewall, DNS and website repositories and
     * RouteNetworkApplier are the same objects the firewall, site-block and route ViewModels use.
     */
    private BlockerVpnService injectBlockerVpnService2(BlockerVpnService instance) {
      BlockerVpnService_MembersInjector.injectFirewallRepository(instance, singletonCImpl.provideFirewallPolicyRepositoryProvider.get());
      BlockerVpnService_MembersInjector.injectDnsBlocklistRepository(instance, singletonCImpl.dnsBlocklistRepositoryProvider.get());
      BlockerVpnService_MembersInjector.injectWebsiteBlockRepository(instance, singletonCImpl.websiteBlockRepositoryProvider.get());
      BlockerVpnService_MembersInjector.injectConnectionHistoryRecorder(instance, singletonCImpl.connectionHistoryRecorderProvider.get());
      BlockerVpnService_MembersInjector.injectDevicePolicyManager(instance, singletonCImpl.provideDevicePolicyManagerProvider.get());
      BlockerVpnService_MembersInjector.injectRouteNetworkApplier(instance, singletonCImpl.routeNetworkApplierProvider.get());
      return instance;
    }
  }

  /**
   * Builder for an activity component. It carries the singleton and retained parents and needs the
   * Activity before build().
   */
  private static final class ActivityCBuilder implements MiraTraApplication_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      // Null fails immediately with NullPointerException.
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public MiraTraApplication_HiltComponents.ActivityC build() {
      // Throws if activity(...) was never called.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  /**
   * Per-activity component. It injects the two activities and creates ViewModel, fragment and view
   * components that keep this component's parents.
   */
  private static final class ActivityCImpl extends MiraTraApplication_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    /**
     * The Activity parameter is not stored, since no binding here depends on it.
     */
    private ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      injectMainActivity2(mainActivity);
    }

    @Override
    public void injectKioskActivity(KioskActivity kioskActivity) {
      injectKioskActivity2(kioskActivity);
    }

    /**
     * Pairs the key set from getViewModelKeys with a fresh ViewModelCBuilder. Hilt's factory uses
     * the keys to tell which ViewModel classes it should build through a ViewModel component.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // Wraps the string-keyed map so that lookups can use Class keys. LazyClassKeyMap matches
      // classes by name, so no ViewModel class needs to be loaded just to build the map.
      return LazyClassKeyMap.<Boolean>of(keySetMapOfClassOfAndBooleanBuilder());
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      // Each call returns a new builder bound to this activity's retained parent.
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // Fragment components get this activity component as parent, so they reuse its ViewModel
      // factory.
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * MainActivity gets four singletons. The KioskLockManager here is the same one KioskActivity
     * and several ViewModels hold.
     */
    private MainActivity injectMainActivity2(MainActivity instance) {
      MainActivity_MembersInjector.injectSecureUpdateHelper(instance, singletonCImpl.provideSecureUpdateHelperProvider.get());
      MainActivity_MembersInjector.injectSettingsRepository(instance, singletonCImpl.provideSettingsRepositoryProvider.get());
      MainActivity_MembersInjector.injectDpm(instance, singletonCImpl.provideDevicePolicyManagerProvider.get());
      MainActivity_MembersInjector.injectKioskLockManager(instance, singletonCImpl.kioskLockManagerProvider.get());
      return instance;
    }

    /**
     * KioskActivity receives both SettingsRepository and the raw SharedPreferences. The latter is
     * the same object that PreferencesManager wraps.
     */
    private KioskActivity injectKioskActivity2(KioskActivity instance) {
      KioskActivity_MembersInjector.injectSettingsRepository(instance, singletonCImpl.provideSettingsRepositoryProvider.get());
      KioskActivity_MembersInjector.injectPrefs(instance, singletonCImpl.provideSharedPreferencesProvider.get());
      KioskActivity_MembersInjector.injectKioskLockManager(instance, singletonCImpl.kioskLockManagerProvider.get());
      KioskActivity_MembersInjector.injectAssistantBlocker(instance, singletonCImpl.kioskAssistantBlockerProvider.get());
      return instance;
    }

    /**
     * Builds the 31-entry set of ViewModel class names, and the size given to newMapBuilder
     * matches the 31 puts. It covers the same 31 classes as the provider map in ViewModelCImpl, so
     * the two lists move together when a ViewModel is added or removed.
     */
    private Map<String, Boolean> keySetMapOfClassOfAndBooleanBuilder() {
      MapBuilder<String, Boolean> mapBuilder = MapBuilder.newMapBuilder(31);
      mapBuilder.put(AppBlockerViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AppBlockerViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(AppNavigationViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AppNavigationViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(AppScheduleViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AppScheduleViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(ChangePasswordViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ChangePasswordViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(DashboardViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DashboardViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(DeviceHealthViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DeviceHealthViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(DonationViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DonationViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(EmbeddedRoutesViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, EmbeddedRoutesViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(FirewallViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, FirewallViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(FrpSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, FrpSettingsViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(KioskAppSelectionViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, KioskAppSelectionViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(KioskBluetoothViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, KioskBluetoothViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(KioskManagementViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, KioskManagementViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(KioskOnlySetupViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, KioskOnlySetupViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(KioskViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, KioskViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(KioskWifiViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, KioskWifiViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(LogsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, LogsViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(MiniStoreViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MiniStoreViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(NetfreeCertificatesViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, NetfreeCertificatesViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(PasswordResetViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PasswordResetViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(PlayLoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PlayLoginViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(ProvisioningViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ProvisioningViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(ReportIssueViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ReportIssueViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(SecureDnsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SecureDnsViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SettingsViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(SetupViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SetupViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(SiteBlockViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SiteBlockViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(SupportPromptViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SupportPromptViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(UninstallProtectionViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, UninstallProtectionViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(UpdateSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, UpdateSettingsViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(WelcomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, WelcomeViewModel_HiltModules.KeyModule.provide());
      return mapBuilder.build();
    }

    /**
     * Requires both a SavedStateHandle and a ViewModelLifecycle. build() checks them in that order
     * and throws for the first one missing.
     */
    private static final class ViewModelCBuilder implements MiraTraApplication_HiltComponents.ViewModelC.Builder {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private SavedStateHandle savedStateHandle;

      /**
       * Checked in build() but not passed on, because ViewModelCImpl keeps only the handle.
       */
      private ViewModelLifecycle viewModelLifecycle;

      private ViewModelCBuilder(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
      }

      @Override
      public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
        // Null fails immediately with NullPointerException.
        this.savedStateHandle = Preconditions.checkNotNull(handle);
        return this;
      }

      @Override
      public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
        this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
        return this;
      }

      @Override
      public MiraTraApplication_HiltComponents.ViewModelC build() {
        Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
        Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
        // Each build() makes a new ViewModelCImpl with its own set of providers.
        return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
      }
    }
  }

  /**
   * Holds unscoped providers, so every get() constructs a new ViewModel, while all of their
   * dependencies come from the singleton component.
   */
  private static final class ViewModelCImpl extends MiraTraApplication_HiltComponents.ViewModelC {
    /**
     * Kept only because ProvisioningViewModel (id 21) takes it; no other ViewModel here receives
     * the handle.
     */
    private final SavedStateHandle savedStateHandle;

    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ViewModelCImpl viewModelCImpl = this;

    private Provider<AppBlockerViewModel> appBlockerViewModelProvider;

    private Provider<AppNavigationViewModel> appNavigationViewModelProvider;

    private Provider<AppScheduleViewModel> appScheduleViewModelProvider;

    private Provider<ChangePasswordViewModel> changePasswordViewModelProvider;

    private Provider<DashboardViewModel> dashboardViewModelProvider;

    private Provider<DeviceHealthViewModel> deviceHealthViewModelProvider;

    private Provider<DonationViewModel> donationViewModelProvider;

    private Provider<EmbeddedRoutesViewModel> embeddedRoutesViewModelProvider;

    private Provider<FirewallViewModel> firewallViewModelProvider;

    private Provider<FrpSettingsViewModel> frpSettingsViewModelProvider;

    private Provider<KioskAppSelectionViewModel> kioskAppSelectionViewModelProvider;

    private Provider<KioskBluetoothViewModel> kioskBluetoothViewModelProvider;

    private Provider<KioskManagementViewModel> kioskManagementViewModelProvider;

    private Provider<KioskOnlySetupViewModel> kioskOnlySetupViewModelProvider;

    private Provider<KioskViewModel> kioskViewModelProvider;

    private Provider<KioskWifiViewModel> kioskWifiViewModelProvider;

    private Provider<LogsViewModel> logsViewModelProvider;

    private Provider<MiniStoreViewModel> miniStoreViewModelProvider;

    private Provider<NetfreeCertificatesViewModel> netfreeCertificatesViewModelProvider;

    private Provider<PasswordResetViewModel> passwordResetViewModelProvider;

    private Provider<PlayLoginViewModel> playLoginViewModelProvider;

    private Provider<ProvisioningViewModel> provisioningViewModelProvider;

    private Provider<ReportIssueViewModel> reportIssueViewModelProvider;

    private Provider<SecureDnsViewModel> secureDnsViewModelProvider;

    private Provider<SettingsViewModel> settingsViewModelProvider;

    private Provider<SetupViewModel> setupViewModelProvider;

    private Provider<SiteBlockViewModel> siteBlockViewModelProvider;

    private Provider<SupportPromptViewModel> supportPromptViewModelProvider;

    private Provider<UninstallProtectionViewModel> uninstallProtectionViewModelProvider;

    private Provider<UpdateSettingsViewModel> updateSettingsViewModelProvider;

    private Provider<WelcomeViewModel> welcomeViewModelProvider;

    /**
     * The lifecycle parameter is forwarded to the initialize methods and not stored.
     */
    private ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.savedStateHandle = savedStateHandleParam;
      initialize(savedStateHandleParam, viewModelLifecycleParam);
      initialize2(savedStateHandleParam, viewModelLifecycleParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      // Unlike the singleton component, these providers are not wrapped in DoubleCheck. Keeping a
      // ViewModel across calls is left to the Android ViewModelStore.
      this.appBlockerViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.appNavigationViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.appScheduleViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.changePasswordViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.dashboardViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.deviceHealthViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.donationViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.embeddedRoutesViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.firewallViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.frpSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
      this.kioskAppSelectionViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
      this.kioskBluetoothViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
      this.kioskManagementViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
      this.kioskOnlySetupViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13);
      this.kioskViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 14);
      this.kioskWifiViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 15);
      this.logsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 16);
      this.miniStoreViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 17);
      this.netfreeCertificatesViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 18);
      this.passwordResetViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 19);
      this.playLoginViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 20);
      this.provisioningViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 21);
      this.reportIssueViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 22);
      this.secureDnsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 23);
      this.settingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 24);
    }

    @SuppressWarnings("unchecked")
    private void initialize2(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      // Second batch, ids 25 to 30; together the two batches cover ids 0 to 30 once each.
      this.setupViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 25);
      this.siteBlockViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 26);
      this.supportPromptViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 27);
      this.uninstallProtectionViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 28);
      this.updateSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 29);
      this.welcomeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 30);
    }

    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      // Exposes the providers through a map keyed by Class, with classes resolved by name on
      // lookup.
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(getHiltViewModelMapMapOfClassOfAndProviderOfViewModel());
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      // Empty: no ViewModel in this graph uses assisted injection.
      return Collections.<Class<?>, Object>emptyMap();
    }

    @SuppressWarnings("unchecked")
    private Map<String, javax.inject.Provider<ViewModel>> getHiltViewModelMapMapOfClassOfAndProviderOfViewModel(
        ) {
      // Maps each ViewModel class name to its provider. The raw (Provider) casts let typed
      // providers sit in a map of Provider<ViewModel>.
      MapBuilder<String, javax.inject.Provider<ViewModel>> mapBuilder = MapBuilder.newMapBuilder(31);
      mapBuilder.put(AppBlockerViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) appBlockerViewModelProvider);
      mapBuilder.put(AppNavigationViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) appNavigationViewModelProvider);
      mapBuilder.put(AppScheduleViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) appScheduleViewModelProvider);
      mapBuilder.put(ChangePasswordViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) changePasswordViewModelProvider);
      mapBuilder.put(DashboardViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) dashboardViewModelProvider);
      mapBuilder.put(DeviceHealthViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) deviceHealthViewModelProvider);
      mapBuilder.put(DonationViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) donationViewModelProvider);
      mapBuilder.put(EmbeddedRoutesViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) embeddedRoutesViewModelProvider);
      mapBuilder.put(FirewallViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) firewallViewModelProvider);
      mapBuilder.put(FrpSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) frpSettingsViewModelProvider);
      mapBuilder.put(KioskAppSelectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) kioskAppSelectionViewModelProvider);
      mapBuilder.put(KioskBluetoothViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) kioskBluetoothViewModelProvider);
      mapBuilder.put(KioskManagementViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) kioskManagementViewModelProvider);
      mapBuilder.put(KioskOnlySetupViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) kioskOnlySetupViewModelProvider);
      mapBuilder.put(KioskViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) kioskViewModelProvider);
      mapBuilder.put(KioskWifiViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) kioskWifiViewModelProvider);
      mapBuilder.put(LogsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) logsViewModelProvider);
      mapBuilder.put(MiniStoreViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) miniStoreViewModelProvider);
      mapBuilder.put(NetfreeCertificatesViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) netfreeCertificatesViewModelProvider);
      mapBuilder.put(PasswordResetViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) passwordResetViewModelProvider);
      mapBuilder.put(PlayLoginViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) playLoginViewModelProvider);
      mapBuilder.put(ProvisioningViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) provisioningViewModelProvider);
      mapBuilder.put(ReportIssueViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) reportIssueViewModelProvider);
      mapBuilder.put(SecureDnsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) secureDnsViewModelProvider);
      mapBuilder.put(SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) settingsViewModelProvider);
      mapBuilder.put(SetupViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) setupViewModelProvider);
      mapBuilder.put(SiteBlockViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) siteBlockViewModelProvider);
      mapBuilder.put(SupportPromptViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) supportPromptViewModelProvider);
      mapBuilder.put(UninstallProtectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) uninstallProtectionViewModelProvider);
      mapBuilder.put(UpdateSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) updateSettingsViewModelProvider);
      mapBuilder.put(WelcomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) welcomeViewModelProvider);
      return mapBuilder.build();
    }

    /**
     * Id-switch provider for ViewModels. It reads singletons through singletonCImpl and the
     * saved-state handle through viewModelCImpl.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Every case constructs a new ViewModel; none of them is cached here.
        switch (id) {
          case 0: // com.miratra.mdm.appblocker.AppBlockerViewModel 
          // Eight dependencies, including the shared access gate and MiniStorePackageOperator. The
          // operator's first use builds the full MiniStore chain.
          return (T) new AppBlockerViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideSettingsRepositoryProvider.get(), singletonCImpl.provideDevicePolicyManagerProvider.get(), singletonCImpl.passwordManagerProvider.get(), singletonCImpl.miniStoreAccessGateProvider.get(), singletonCImpl.miniStorePackageOperatorProvider.get(), singletonCImpl.appRestrictionCoordinatorProvider.get(), singletonCImpl.blockedAppEnforcerProvider.get());

          case 1: // com.miratra.mdm.ui.navigation.AppNavigationViewModel 
          // Takes the removal policy manager, the account-gate recovery store and the session
          // guard along with settings and routes.
          return (T) new AppNavigationViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideSettingsRepositoryProvider.get(), singletonCImpl.removalPolicyManagerProvider.get(), singletonCImpl.accountGateRecoveryStoreProvider.get(), singletonCImpl.routeRepositoryProvider.get(), singletonCImpl.managementSessionGuardProvider.get());

          case 2: // com.miratra.mdm.appblocker.schedule.ui.AppScheduleViewModel 
          return (T) new AppScheduleViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideSettingsRepositoryProvider.get(), singletonCImpl.passwordManagerProvider.get(), singletonCImpl.miniStoreAccessGateProvider.get(), singletonCImpl.appScheduleRepositoryProvider.get(), singletonCImpl.appScheduleCoordinatorProvider.get());

          case 3: // com.miratra.mdm.ui.screens.changepassword.ChangePasswordViewModel 
          // Needs only PasswordManager.
          return (T) new ChangePasswordViewModel(singletonCImpl.passwordManagerProvider.get());

          case 4: // com.miratra.mdm.ui.screens.dashboard.DashboardViewModel 
          // Thirteen dependencies. Creating this ViewModel on a cold graph builds the update
          // runner, the MiniStore chain, the kiosk lock manager and the protection reconciler.
          return (T) new DashboardViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.passwordManagerProvider.get(), singletonCImpl.manualPackageInstallerProvider.get(), singletonCImpl.provideUpdateManagerProvider.get(), singletonCImpl.provideSettingsRepositoryProvider.get(), singletonCImpl.selfUninstallGuardProvider.get(), singletonCImpl.miniStoreAccessGateProvider.get(), singletonCImpl.protectionStateReconcilerProvider.get(), singletonCImpl.miniStoreUpdateRunnerProvider.get(), singletonCImpl.kioskLockManagerProvider.get(), singletonCImpl.appRestrictionCoordinatorProvider.get(), singletonCImpl.providePreferencesManagerProvider.get(), singletonCImpl.pendingUpdatesIndicatorProvider.get());

          case 5: // com.miratra.mdm.ui.screens.devicehealth.DeviceHealthViewModel 
          // Only ViewModel that takes ConnectivityManager.
          return (T) new DeviceHealthViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideDevicePolicyManagerProvider.get(), singletonCImpl.provideConnectivityManagerProvider.get(), singletonCImpl.provideSettingsRepositoryProvider.get());

          case 6: // com.miratra.mdm.ui.screens.dashboard.donation.DonationViewModel 
          // DonationManager and SupportPromptSchedule are singletons, so a new DonationViewModel
          // sees state left by earlier ones.
          return (T) new DonationViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.donationManagerProvider.get(), singletonCImpl.supportPromptScheduleProvider.get());

          case 7: // com.miratra.mdm.routes.ui.EmbeddedRoutesViewModel 
          // The route screen also takes MiniStore objects and the Play session, so opening it cold
          // builds the MiniStore chain.
          return (T) new EmbeddedRoutesViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.embeddedRouteApplierProvider.get(), singletonCImpl.routeNetworkApplierProvider.get(), singletonCImpl.routeRepositoryProvider.get(), singletonCImpl.routeSiteRestrictionProvider.get(), singletonCImpl.miniStoreRepositoryProvider.get(), singletonCImpl.miniStoreUpdateRunnerProvider.get(), singletonCImpl.playAccountSessionProvider.get());

          case 8: // com.miratra.mdm.firewall.ui.FirewallViewModel 
          // Shares FirewallCaptureSessionStore with ManagementSessionGuard and receives both the
          // policy and connection-history repositories.
          return (T) new FirewallViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideFirewallPolicyRepositoryProvider.get(), singletonCImpl.provideConnectionHistoryRepositoryProvider.get(), singletonCImpl.provideSettingsRepositoryProvider.get(), singletonCImpl.firewallCaptureSessionStoreProvider.get(), singletonCImpl.provideDevicePolicyManagerProvider.get());

          case 9: // com.miratra.mdm.ui.screens.frpsettings.FrpSettingsViewModel 
          return (T) new FrpSettingsViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideSettingsRepositoryProvider.get(), singletonCImpl.deviceGoogleAccountsProvider.get(), singletonCImpl.googleAccountIdResolverProvider.get(), singletonCImpl.provideDevicePolicyManagerProvider.get());

          case 10: // com.miratra.mdm.kiosk.vm.KioskAppSelectionViewModel 
          return (T) new KioskAppSelectionViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideSettingsRepositoryProvider.get(), singletonCImpl.appScheduleCoordinatorProvider.get(), singletonCImpl.kioskLockManagerProvider.get());

          case 11: // com.miratra.mdm.kiosk.vm.KioskBluetoothViewModel 
          // KioskBluetoothViewModel and KioskWifiViewModel (15) both wrap the one
          // KioskNetworkController.
          return (T) new KioskBluetoothViewModel(singletonCImpl.kioskNetworkControllerProvider.get());

          case 12: // com.miratra.mdm.kiosk.vm.KioskManagementViewModel 
          // Shares KioskAccessSession with KioskViewModel (14).
          return (T) new KioskManagementViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideSettingsRepositoryProvider.get(), singletonCImpl.kioskLockManagerProvider.get(), singletonCImpl.passwordManagerProvider.get(), singletonCImpl.kioskAccessSessionProvider.get(), singletonCImpl.managementSessionGuardProvider.get());

          case 13: // com.miratra.mdm.ui.screens.kioskonly.KioskOnlySetupViewModel 
          return (T) new KioskOnlySetupViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.passwordManagerProvider.get(), singletonCImpl.provideSettingsRepositoryProvider.get(), singletonCImpl.routeRepositoryProvider.get());

          case 14: // com.miratra.mdm.kiosk.vm.KioskViewModel 
          // Nine dependencies, including the shared kiosk session, network controller and
          // UpdateManager.
          return (T) new KioskViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideSettingsRepositoryProvider.get(), singletonCImpl.passwordManagerProvider.get(), singletonCImpl.kioskLockManagerProvider.get(), singletonCImpl.systemIndicatorsManagerProvider.get(), singletonCImpl.kioskMemoryCleanerProvider.get(), singletonCImpl.kioskNetworkControllerProvider.get(), singletonCImpl.kioskAccessSessionProvider.get(), singletonCImpl.provideUpdateManagerProvider.get());

          case 15: // com.miratra.mdm.kiosk.vm.KioskWifiViewModel 
          return (T) new KioskWifiViewModel(singletonCImpl.kioskNetworkControllerProvider.get());

          case 16: // com.miratra.mdm.ui.screens.logs.LogsViewModel 
          // Needs only the log report builder, which ReportIssueViewModel (22) also uses.
          return (T) new LogsViewModel(singletonCImpl.logReportBuilderProvider.get());

          case 17: // com.miratra.mdm.ministore.ui.MiniStoreViewModel 
          // Same repository and update runner as the dashboard, plus the Play session and Google
          // accounts.
          return (T) new MiniStoreViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.miniStoreRepositoryProvider.get(), singletonCImpl.passwordManagerProvider.get(), singletonCImpl.miniStoreUpdateRunnerProvider.get(), singletonCImpl.playAccountSessionProvider.get(), singletonCImpl.miniStoreAccessGateProvider.get(), singletonCImpl.deviceGoogleAccountsProvider.get());

          case 18: // com.miratra.mdm.ui.screens.netfreecert.NetfreeCertificatesViewModel 
          return (T) new NetfreeCertificatesViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.netfreeCertificateManagerProvider.get());

          case 19: // com.miratra.mdm.mastercode.ui.PasswordResetViewModel 
          // Only the master code manager, which itself holds PasswordManager.
          return (T) new PasswordResetViewModel(singletonCImpl.masterCodeManagerProvider.get());

          case 20: // com.miratra.mdm.ministore.ui.PlayLoginViewModel 
          return (T) new PlayLoginViewModel(singletonCImpl.playAccountSessionProvider.get(), singletonCImpl.deviceGoogleAccountsProvider.get());

          case 21: // com.miratra.mdm.ui.screens.provisioning.ProvisioningViewModel 
          // The only case that reads viewModelCImpl.savedStateHandle, so every
          // ProvisioningViewModel gets the handle of its own ViewModel component.
          return (T) new ProvisioningViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.localProvisioningProbeProvider.get(), singletonCImpl.settingsScreenLocatorProvider.get(), singletonCImpl.multimediaDeviceOwnerActivatorProvider.get(), singletonCImpl.wirelessDebugLocatorProvider.get(), singletonCImpl.adbPairingClientProvider.get(), singletonCImpl.accountGateRecoveryStoreProvider.get(), singletonCImpl.classicAdbChannelOpenerProvider.get(), singletonCImpl.localAdbClientProvider.get(), singletonCImpl.provideSettingsRepositoryProvider.get(), singletonCImpl.routeRepositoryProvider.get(), viewModelCImpl.savedStateHandle);

          case 22: // com.miratra.mdm.ui.screens.report.ReportIssueViewModel 
          return (T) new ReportIssueViewModel(singletonCImpl.logReportBuilderProvider.get(), singletonCImpl.reportApiClientProvider.get(), singletonCImpl.deviceGoogleAccountsProvider.get(), singletonCImpl.playAccountSessionProvider.get(), singletonCImpl.reportHistoryStoreProvider.get());

          case 23: // com.miratra.mdm.ui.screens.securedns.SecureDnsViewModel 
          return (T) new SecureDnsViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.secureDnsRepositoryProvider.get(), singletonCImpl.provideSettingsRepositoryProvider.get(), singletonCImpl.provideDevicePolicyManagerProvider.get());

          case 24: // com.miratra.mdm.ui.screens.settings.SettingsViewModel 
          // Seventeen dependencies, the widest ViewModel constructor here. It includes both the
          // preset manager and the preset codec it was built with, so they are the same codec
          // object.
          return (T) new SettingsViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideSettingsRepositoryProvider.get(), singletonCImpl.passwordManagerProvider.get(), singletonCImpl.miniStorePreferencesProvider.get(), singletonCImpl.provideDevicePolicyManagerProvider.get(), singletonCImpl.selfUninstallGuardProvider.get(), singletonCImpl.settingsPresetManagerProvider.get(), singletonCImpl.manualPackageInstallerProvider.get(), singletonCImpl.settingsPresetCodecProvider.get(), singletonCImpl.appScheduleCoordinatorProvider.get(), singletonCImpl.appRestrictionCoordinatorProvider.get(), singletonCImpl.removalPolicyManagerProvider.get(), singletonCImpl.protectionStateReconcilerProvider.get(), singletonCImpl.masterCodeManagerProvider.get(), singletonCImpl.managementSessionGuardProvider.get(), singletonCImpl.systemUpdateAppBlockerProvider.get(), singletonCImpl.providePreferencesManagerProvider.get());

          case 25: // com.miratra.mdm.ui.screens.setup.SetupViewModel 
          // Needs PasswordManager, settings and the removal policy manager.
          return (T) new SetupViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.passwordManagerProvider.get(), singletonCImpl.provideSettingsRepositoryProvider.get(), singletonCImpl.removalPolicyManagerProvider.get());

          case 26: // com.miratra.mdm.ui.screens.siteblock.SiteBlockViewModel 
          return (T) new SiteBlockViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.websiteBlockRepositoryProvider.get(), singletonCImpl.provideSettingsRepositoryProvider.get(), singletonCImpl.provideDevicePolicyManagerProvider.get());

          case 27: // com.miratra.mdm.ui.screens.dashboard.donation.SupportPromptViewModel 
          // Shares SupportPromptSchedule with DonationViewModel (6).
          return (T) new SupportPromptViewModel(singletonCImpl.supportPromptScheduleProvider.get());

          case 28: // com.miratra.mdm.ui.screens.uninstallprotection.UninstallProtectionViewModel 
          // Only ViewModel that takes UninstallProtectionManager.
          return (T) new UninstallProtectionViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.uninstallProtectionManagerProvider.get());

          case 29: // com.miratra.mdm.ui.screens.updatesettings.UpdateSettingsViewModel 
          return (T) new UpdateSettingsViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.providePreferencesManagerProvider.get());

          case 30: // com.miratra.mdm.ui.screens.welcome.WelcomeViewModel 
          return (T) new WelcomeViewModel(singletonCImpl.provideSettingsRepositoryProvider.get(), singletonCImpl.routeRepositoryProvider.get());

          // Any id outside 0 to 30 is rejected with AssertionError.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Builder for a view component, which needs the View before build().
   */
  private static final class ViewCBuilder implements MiraTraApplication_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      // Null fails immediately with NullPointerException.
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public MiraTraApplication_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      // Throws if view(...) was never called.
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  /**
   * View components have no bindings here; the class only holds its parents.
   */
  private static final class ViewCImpl extends MiraTraApplication_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    private ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  /**
   * Builder for a fragment component, which needs the Fragment before build().
   */
  private static final class FragmentCBuilder implements MiraTraApplication_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public MiraTraApplication_HiltComponents.FragmentC build() {
      // Throws if fragment(...) was never called.
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  /**
   * Per-fragment component. It keeps the activity component so that ViewModel creation goes
   * through the activity's factory.
   */
  private static final class FragmentCImpl extends MiraTraApplication_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    private FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Delegates to the parent activity, so fragments and their activity use the same ViewModel
      // key set and builder setup.
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      // Views inside fragments get a component that also knows this fragment component.
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }
  }

  /**
   * Builder for a view component under a fragment; it requires the View.
   */
  private static final class ViewWithFragmentCBuilder implements MiraTraApplication_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      // Null fails immediately with NullPointerException.
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public MiraTraApplication_HiltComponents.ViewWithFragmentC build() {
      // Throws if view(...) was never called.
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  /**
   * Like ViewCImpl, this component has no bindings of its own; it holds references to all four
   * parents.
   */
  private static final class ViewWithFragmentCImpl extends MiraTraApplication_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    private ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }
}
