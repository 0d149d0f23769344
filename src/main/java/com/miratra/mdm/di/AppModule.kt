/*
 * Declares how the application-wide object graph builds its shared services: the settings store
 * and its wrapper, system managers, the Room database and its DAOs, repository interfaces bound to
 * concrete classes, a JSON converter, update helpers and two boot tasks. Because the module is
 * installed in the singleton component, each binding marked @Singleton is created once for the
 * application's lifetime. Dependencies arrive as parameters, so the graph orders creation itself:
 * SharedPreferences feeds PreferencesManager, which feeds AppDistributionReporter, and both feed
 * UpdateManager.
 */
package com.miratra.mdm.di

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import androidx.room.Room
import com.google.gson.Gson
import com.miratra.mdm.boot.impl.NetfreeWatchdogBootTask
import com.miratra.mdm.boot.impl.ShowToastOnBootTask
import com.miratra.mdm.data.db.AppDatabase
import com.miratra.mdm.data.db.BlockedAppCacheDao
import com.miratra.mdm.data.local.PreferencesManager
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.data.repository.SettingsRepositoryImpl
import com.miratra.mdm.firewall.data.ConnectionHistoryRepository
import com.miratra.mdm.firewall.data.ConnectionHistoryRepositoryImpl
import com.miratra.mdm.firewall.data.FirewallDao
import com.miratra.mdm.firewall.data.FirewallPolicyRepository
import com.miratra.mdm.firewall.data.FirewallPolicyRepositoryImpl
import com.miratra.mdm.ministore.data.MiniStoreUpdateCheckDao
import com.miratra.mdm.ministore.inventory.AndroidInstalledPackageInventoryProvider
import com.miratra.mdm.ministore.inventory.InstalledPackageInventoryProvider
import com.miratra.mdm.utils.SecureUpdateHelper
import com.miratra.mdm.utils.update.AppDistributionReporter
import com.miratra.mdm.utils.update.UpdateManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Being a Kotlin object, the module has one instance, which its factories reach through
 * AppModule.INSTANCE.
 */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /** The settings file; kiosk code and MiraTraApplication also open it by this name. */
    @Provides
    @Singleton
    fun provideSharedPreferences(@ApplicationContext context: Context): SharedPreferences =
        context.getSharedPreferences("secure_guard_prefs", Context.MODE_PRIVATE)

    /**
     * Wraps the single settings file above, so every PreferencesManager user reads and writes the
     * same store.
     */
    @Provides
    @Singleton
    fun providePreferencesManager(prefs: SharedPreferences): PreferencesManager = PreferencesManager(prefs)

    @Provides
    @Singleton
    fun provideAppDistributionReporter(
        @ApplicationContext context: Context,
        preferencesManager: PreferencesManager,
    ): AppDistributionReporter = AppDistributionReporter(context, preferencesManager)

    @Provides
    @Singleton
    fun provideDevicePolicyManager(@ApplicationContext context: Context): DevicePolicyManager =
        context.getSystemService(DevicePolicyManager::class.java)

    @Provides
    @Singleton
    fun provideConnectivityManager(@ApplicationContext context: Context): ConnectivityManager =
        context.getSystemService(ConnectivityManager::class.java)

    /**
     * The database file is named app_database. Scoping it as a singleton gives all the DAOs below
     * one shared RoomDatabase instance.
     */
    @Provides
    @Singleton
    fun provideAppDatabase(@ApplicationContext context: Context): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, "app_database").build()

    /**
     * The DAO bindings carry no scope, so each injection asks the singleton database for its DAO
     * again; all of them still read the same database.
     */
    @Provides
    fun provideBlockedAppCacheDao(appDatabase: AppDatabase): BlockedAppCacheDao = appDatabase.blockedAppCacheDao()

    @Provides
    fun provideFirewallDao(appDatabase: AppDatabase): FirewallDao = appDatabase.firewallDao()

    @Provides
    fun provideMiniStoreUpdateCheckDao(appDatabase: AppDatabase): MiniStoreUpdateCheckDao =
        appDatabase.miniStoreUpdateCheckDao()

    /**
     * Binds the interface to its implementation. The implementation class must itself be buildable
     * by the graph, and every caller that depends on the interface gets that same single object.
     */
    @Provides
    @Singleton
    fun provideSettingsRepository(impl: SettingsRepositoryImpl): SettingsRepository = impl

    @Provides
    @Singleton
    fun provideFirewallPolicyRepository(impl: FirewallPolicyRepositoryImpl): FirewallPolicyRepository = impl

    @Provides
    @Singleton
    fun provideConnectionHistoryRepository(impl: ConnectionHistoryRepositoryImpl): ConnectionHistoryRepository = impl

    @Provides
    @Singleton
    fun provideInstalledPackageInventoryProvider(
        impl: AndroidInstalledPackageInventoryProvider,
    ): InstalledPackageInventoryProvider = impl

    /**
     * One default Gson configuration is shared by all injected users.
     */
    @Provides
    @Singleton
    fun provideGson(): Gson = Gson()

    @Provides
    @Singleton
    fun provideUpdateManager(
        @ApplicationContext context: Context,
        preferencesManager: PreferencesManager,
        appDistributionReporter: AppDistributionReporter,
    ): UpdateManager = UpdateManager(context, preferencesManager, appDistributionReporter)

    @Provides
    @Singleton
    fun provideSecureUpdateHelper(@ApplicationContext context: Context): SecureUpdateHelper = SecureUpdateHelper(context)

    /**
     * ShowToastOnBootTask is given the SettingsRepository interface binding above, not its
     * implementation class.
     */
    @Provides
    @Singleton
    fun provideShowToastOnBootTask(
        @ApplicationContext context: Context,
        settingsRepository: SettingsRepository,
    ): ShowToastOnBootTask = ShowToastOnBootTask(context, settingsRepository)

    @Provides
    @Singleton
    fun provideNetfreeWatchdogBootTask(@ApplicationContext context: Context): NetfreeWatchdogBootTask =
        NetfreeWatchdogBootTask(context)
}
