/*
 * Declares the Dagger component tree that Hilt builds for the app, with SingletonC at the root.
 * Each nested @Subcomponent is created from its parent through a builder exposed by one of the
 * small modules at the end. The parent chain is set only by which component lists which builder
 * module: SingletonC holds ServiceC and ActivityRetainedC, ActivityRetainedC holds ActivityC and
 * ViewModelC, ActivityC holds FragmentC and ViewC, and FragmentC holds ViewWithFragmentC.
 * GeneratedInjector interfaces attach the types Hilt injects directly, while EntryPoint interfaces
 * let other code pull bindings from a component at run time.
 */
package com.miratra.mdm;

import com.miratra.mdm.appblocker.AppBlockerViewModel_HiltModules;
import com.miratra.mdm.appblocker.schedule.AppScheduleReceiverEntryPoint;
import com.miratra.mdm.appblocker.schedule.ui.AppScheduleViewModel_HiltModules;
import com.miratra.mdm.di.AppModule;
import com.miratra.mdm.dns.background.DnsBlocklistWorkerEntryPoint;
import com.miratra.mdm.features.impl.BlockPlayStoreCompletelyFeature;
import com.miratra.mdm.features.impl.BlockPlayStoreFeature;
import com.miratra.mdm.features.impl.BlockWebViewProviderFeature;
import com.miratra.mdm.features.impl.BlockWhatsAppMediaFeature;
import com.miratra.mdm.features.impl.FrpProtectionFeature;
import com.miratra.mdm.features.impl.HiltWrapper_DnsAdBlockFeature_Dependencies;
import com.miratra.mdm.features.impl.HiltWrapper_SecureDnsFeature_Dependencies;
import com.miratra.mdm.features.whatsapp.WhatsAppScreenGuard;
import com.miratra.mdm.firewall.ui.FirewallViewModel_HiltModules;
import com.miratra.mdm.kiosk.net.KioskDnsVpnService_GeneratedInjector;
import com.miratra.mdm.kiosk.ui.KioskActivity_GeneratedInjector;
import com.miratra.mdm.kiosk.vm.KioskAppSelectionViewModel_HiltModules;
import com.miratra.mdm.kiosk.vm.KioskBluetoothViewModel_HiltModules;
import com.miratra.mdm.kiosk.vm.KioskManagementViewModel_HiltModules;
import com.miratra.mdm.kiosk.vm.KioskViewModel_HiltModules;
import com.miratra.mdm.kiosk.vm.KioskWifiViewModel_HiltModules;
import com.miratra.mdm.mastercode.ui.PasswordResetViewModel_HiltModules;
import com.miratra.mdm.ministore.background.AppUpdateNotifyEntryPoint;
import com.miratra.mdm.ministore.background.MiniStorePackageChangeEntryPoint;
import com.miratra.mdm.ministore.background.MiniStoreWorkerEntryPoint;
import com.miratra.mdm.ministore.service.MiniStoreUpdateService_GeneratedInjector;
import com.miratra.mdm.ministore.ui.MiniStoreViewModel_HiltModules;
import com.miratra.mdm.ministore.ui.PlayLoginViewModel_HiltModules;
import com.miratra.mdm.provisioning.adb.AdbPairingNotificationService_GeneratedInjector;
import com.miratra.mdm.routes.ui.EmbeddedRoutesViewModel_HiltModules;
import com.miratra.mdm.services.BlockerVpnService_GeneratedInjector;
import com.miratra.mdm.ui.navigation.AppNavigationViewModel_HiltModules;
import com.miratra.mdm.ui.screens.changepassword.ChangePasswordViewModel_HiltModules;
import com.miratra.mdm.ui.screens.dashboard.DashboardViewModel_HiltModules;
import com.miratra.mdm.ui.screens.dashboard.donation.DonationViewModel_HiltModules;
import com.miratra.mdm.ui.screens.dashboard.donation.SupportPromptViewModel_HiltModules;
import com.miratra.mdm.ui.screens.devicehealth.DeviceHealthViewModel_HiltModules;
import com.miratra.mdm.ui.screens.frpsettings.FrpSettingsViewModel_HiltModules;
import com.miratra.mdm.ui.screens.kioskonly.KioskOnlySetupViewModel_HiltModules;
import com.miratra.mdm.ui.screens.logs.LogsViewModel_HiltModules;
import com.miratra.mdm.ui.screens.netfreecert.NetfreeCertificatesViewModel_HiltModules;
import com.miratra.mdm.ui.screens.provisioning.ProvisioningViewModel_HiltModules;
import com.miratra.mdm.ui.screens.report.ReportIssueViewModel_HiltModules;
import com.miratra.mdm.ui.screens.securedns.SecureDnsViewModel_HiltModules;
import com.miratra.mdm.ui.screens.settings.SettingsViewModel_HiltModules;
import com.miratra.mdm.ui.screens.setup.SetupViewModel_HiltModules;
import com.miratra.mdm.ui.screens.siteblock.SiteBlockViewModel_HiltModules;
import com.miratra.mdm.ui.screens.uninstallprotection.UninstallProtectionViewModel_HiltModules;
import com.miratra.mdm.ui.screens.updatesettings.UpdateSettingsViewModel_HiltModules;
import com.miratra.mdm.ui.screens.welcome.WelcomeViewModel_HiltModules;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivitySavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import jakarta.inject.Singleton;

/**
 * A collection of components and their builder and subcomponent relationships.
 */
public final class MiraTraApplication_HiltComponents {
  /**
   * The constructor is private, so the holder cannot be instantiated from outside. It only groups
   * the nested component and module types that Dagger reads at compile time.
   */
  private MiraTraApplication_HiltComponents() {
  }

  /**
   * A component whose lifetime is the life of the application.
   */
  @Component(
      modules = {
          AppModule.class,
          ApplicationContextModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class
      }
  )
  @Singleton
  @javax.inject.Singleton
  abstract public static class SingletonC implements 
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, 
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      MiraTraApplication_GeneratedInjector,
      AppScheduleReceiverEntryPoint,
      DnsBlocklistWorkerEntryPoint,
      BlockPlayStoreCompletelyFeature.BlockPlayStoreFullEntryPoint,
      BlockPlayStoreFeature.BlockPlayStoreEntryPoint,
      BlockWebViewProviderFeature.BlockWebViewProviderEntryPoint,
      BlockWhatsAppMediaFeature.BlockWhatsAppMediaEntryPoint,
      FrpProtectionFeature.FrpEntryPoint,
      HiltWrapper_DnsAdBlockFeature_Dependencies,
      HiltWrapper_SecureDnsFeature_Dependencies,
      WhatsAppScreenGuard.GuardEntryPoint,
      AppUpdateNotifyEntryPoint,
      MiniStorePackageChangeEntryPoint,
      MiniStoreWorkerEntryPoint,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  /**
   * A component whose lifetime is the life of the service.
   */
  @Subcomponent
  abstract public static class ServiceC implements 
      MainService_GeneratedInjector,
      KioskDnsVpnService_GeneratedInjector,
      MiniStoreUpdateService_GeneratedInjector,
      AdbPairingNotificationService_GeneratedInjector,
      BlockerVpnService_GeneratedInjector,
      ServiceComponent,
      GeneratedComponent {
    /**
     * Reached through ServiceCBuilderModule, which is listed on SingletonC, so each service
     * component is a child of the singleton graph. It can use singleton bindings but not activity
     * or ViewModel ones. No modules are listed for ServiceC itself. The five services whose
     * injectors it implements, MainService among them, are injected here, which is where
     * MainService_MembersInjector's provider is resolved.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * A component whose lifetime is the life of an activity retained instance.
   */
  @Subcomponent(
      modules = {
          AppBlockerViewModel_HiltModules.KeyModule.class,
          AppNavigationViewModel_HiltModules.KeyModule.class,
          AppScheduleViewModel_HiltModules.KeyModule.class,
          ChangePasswordViewModel_HiltModules.KeyModule.class,
          DashboardViewModel_HiltModules.KeyModule.class,
          DeviceHealthViewModel_HiltModules.KeyModule.class,
          DonationViewModel_HiltModules.KeyModule.class,
          EmbeddedRoutesViewModel_HiltModules.KeyModule.class,
          FirewallViewModel_HiltModules.KeyModule.class,
          FrpSettingsViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_ActivitySavedStateHandleModule.class,
          KioskAppSelectionViewModel_HiltModules.KeyModule.class,
          KioskBluetoothViewModel_HiltModules.KeyModule.class,
          KioskManagementViewModel_HiltModules.KeyModule.class,
          KioskOnlySetupViewModel_HiltModules.KeyModule.class,
          KioskViewModel_HiltModules.KeyModule.class,
          KioskWifiViewModel_HiltModules.KeyModule.class,
          LogsViewModel_HiltModules.KeyModule.class,
          MiniStoreViewModel_HiltModules.KeyModule.class,
          NetfreeCertificatesViewModel_HiltModules.KeyModule.class,
          PasswordResetViewModel_HiltModules.KeyModule.class,
          PlayLoginViewModel_HiltModules.KeyModule.class,
          ProvisioningViewModel_HiltModules.KeyModule.class,
          ReportIssueViewModel_HiltModules.KeyModule.class,
          SecureDnsViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          SettingsViewModel_HiltModules.KeyModule.class,
          SetupViewModel_HiltModules.KeyModule.class,
          SiteBlockViewModel_HiltModules.KeyModule.class,
          SupportPromptViewModel_HiltModules.KeyModule.class,
          UninstallProtectionViewModel_HiltModules.KeyModule.class,
          UpdateSettingsViewModel_HiltModules.KeyModule.class,
          WelcomeViewModel_HiltModules.KeyModule.class
      }
  )
  abstract public static class ActivityRetainedC implements 
      ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Obtained by Hilt's activity-retained component manager through the builder entry point on
    // SingletonC, so one ActivityRetainedC outlives configuration changes of an activity. Its
    // modules supply the ViewModel key lists, the retained lifecycle and the SavedStateHandle
    // holder. It also adds ActivityCBuilderModule and ViewModelCBuilderModule, which make
    // ActivityC and ViewModelC its children, so a ViewModel cannot see activity-scoped bindings.
    @Subcomponent.Builder
    abstract interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * A component whose lifetime is the life of an activity.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class
      }
  )
  abstract public static class ActivityC implements MainActivity_GeneratedInjector,
      KioskActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    // Made from ActivityRetainedC via ActivityCBuilderModule, so activity bindings can reach
    // retained and singleton ones. MainActivity and KioskActivity are injected here, which is
    // where MainActivity_MembersInjector's four providers are resolved. The
    // DefaultViewModelFactories and HiltViewModelFactory entry points let an activity build its
    // ViewModel factory from this component, and FragmentC and ViewC sit below it.
    @Subcomponent.Builder
    abstract interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * A component whose lifetime is the life of a ViewModel.
   */
  @Subcomponent(
      modules = {
          AppBlockerViewModel_HiltModules.BindsModule.class,
          AppNavigationViewModel_HiltModules.BindsModule.class,
          AppScheduleViewModel_HiltModules.BindsModule.class,
          ChangePasswordViewModel_HiltModules.BindsModule.class,
          DashboardViewModel_HiltModules.BindsModule.class,
          DeviceHealthViewModel_HiltModules.BindsModule.class,
          DonationViewModel_HiltModules.BindsModule.class,
          EmbeddedRoutesViewModel_HiltModules.BindsModule.class,
          FirewallViewModel_HiltModules.BindsModule.class,
          FrpSettingsViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          KioskAppSelectionViewModel_HiltModules.BindsModule.class,
          KioskBluetoothViewModel_HiltModules.BindsModule.class,
          KioskManagementViewModel_HiltModules.BindsModule.class,
          KioskOnlySetupViewModel_HiltModules.BindsModule.class,
          KioskViewModel_HiltModules.BindsModule.class,
          KioskWifiViewModel_HiltModules.BindsModule.class,
          LogsViewModel_HiltModules.BindsModule.class,
          MiniStoreViewModel_HiltModules.BindsModule.class,
          NetfreeCertificatesViewModel_HiltModules.BindsModule.class,
          PasswordResetViewModel_HiltModules.BindsModule.class,
          PlayLoginViewModel_HiltModules.BindsModule.class,
          ProvisioningViewModel_HiltModules.BindsModule.class,
          ReportIssueViewModel_HiltModules.BindsModule.class,
          SecureDnsViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class,
          SetupViewModel_HiltModules.BindsModule.class,
          SiteBlockViewModel_HiltModules.BindsModule.class,
          SupportPromptViewModel_HiltModules.BindsModule.class,
          UninstallProtectionViewModel_HiltModules.BindsModule.class,
          UpdateSettingsViewModel_HiltModules.BindsModule.class,
          WelcomeViewModel_HiltModules.BindsModule.class
      }
  )
  abstract public static class ViewModelC implements 
      ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    // HiltViewModelFactory builds one of these from ActivityRetainedC each time it creates a Hilt
    // ViewModel, so ViewModel-scoped bindings live as long as that one ViewModel. The BindsModules
    // here put each ViewModel's provider into the map the factory reads. The same 31 ViewModels
    // also appear as KeyModules in ActivityRetainedC, so keep the two lists in step when adding or
    // removing a ViewModel.
    @Subcomponent.Builder
    abstract interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * A component whose lifetime is the life of a view.
   */
  @Subcomponent
  abstract public static class ViewC implements 
      ViewComponent,
      GeneratedComponent {
    /**
     * Child of ActivityC through ViewCBuilderModule, for views hosted directly by an activity. It
     * lists no modules and no injectors, so no app view is injected through it.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * A component whose lifetime is the life of a fragment.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  abstract public static class FragmentC implements 
      FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    /**
     * Child of ActivityC via FragmentCBuilderModule, with no fragment injector attached. Its
     * FragmentEntryPoint lets a fragment's ViewModel factory be built from this component.
     * ViewWithFragmentCBuilderModule makes ViewWithFragmentC its only child.
     */
    @Subcomponent.Builder
    abstract interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * A component whose lifetime is the life of a view that is attached to a fragment.
   */
  @Subcomponent
  abstract public static class ViewWithFragmentC implements 
      ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * Bottom of the tree, created from FragmentC. A view inside a fragment can therefore reach
     * fragment, activity, retained and singleton bindings. Like ViewC, it declares no modules or
     * injectors.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * The subcomponents attribute makes ServiceC a child of whichever component lists this module,
   * here SingletonC. Moving the module would move the service graph.
   */
  @dagger.Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * Listing ActivityRetainedC as a subcomponent here, and this module on SingletonC, is what
   * places the retained graph directly under the singleton graph.
   */
  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    /**
     * Binds the generated builder to Hilt's ActivityRetainedComponentBuilder type. The
     * retained-component manager fetches that type from SingletonC when an activity first needs a
     * retained component.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed only on ActivityRetainedC, so ActivityC is created from the retained component and
   * not from SingletonC.
   */
  @dagger.Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    /**
     * Lets ActivityComponentManager get an ActivityC builder as the plain ActivityComponentBuilder
     * type, through the entry point ActivityRetainedC implements.
     */
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Also installed on ActivityRetainedC, which makes ViewModelC a sibling of ActivityC rather than
   * its child.
   */
  @dagger.Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    /**
     * Supplies the ViewModelComponentBuilder that HiltViewModelFactory uses to open a ViewModelC
     * before creating a ViewModel.
     */
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed on ActivityC, so ViewC's parent is the activity component.
   */
  @dagger.Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    /**
     * Exposes ViewC's builder as ViewComponentBuilder, which ViewComponentManager gets through the
     * entry point on ActivityC.
     */
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed on ActivityC, which makes FragmentC a child of the activity graph.
   */
  @dagger.Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    /**
     * Exposes FragmentC's builder as FragmentComponentBuilder for FragmentComponentManager,
     * reached via the entry point ActivityC implements.
     */
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed on FragmentC only, the single place where ViewWithFragmentC is declared as a child.
   */
  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    /**
     * Exposes the builder as ViewWithFragmentComponentBuilder, fetched through the entry point
     * that FragmentC implements.
     */
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }
}
