package com.miratra.mdm.ministore.data

import android.app.admin.DevicePolicyManager
import android.content.Context
import com.miratra.mdm.data.local.PreferencesManager
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.ministore.inventory.InstalledPackageInventoryProvider
import com.miratra.mdm.ministore.play.PlayUpdateSource
import com.miratra.mdm.utils.update.UpdateManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** The store's view of the device: installed apps, what the sources offer for them, and the blacklist. */
@Singleton
class MiniStoreRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val catalogClient: MiniStoreCatalogClient,
    private val playUpdateSource: PlayUpdateSource,
    private val preferences: MiniStorePreferences,
    private val preferencesManager: PreferencesManager,
    private val dpm: DevicePolicyManager,
    private val inventory: InstalledPackageInventoryProvider,
    private val updateCheckDao: MiniStoreUpdateCheckDao,
    private val updateManager: UpdateManager,
    private val settingsRepository: SettingsRepository,
    private val restrictedPackages: MiniStoreRestrictedPackages,
    private val signatureMismatchMemory: SignatureMismatchMemory,
    private val pendingUpdatesIndicator: PendingUpdatesIndicator,
) {
    suspend fun loadInstalledApps(): MiniStoreOverview = TODO("store issue: H-B")

    fun isBlacklisted(packageName: String): Boolean = TODO("store issue: H-B")

    fun blacklist(): Set<String> = TODO("store issue: H-B")

    fun setBlacklisted(packageName: String, blacklisted: Boolean): Unit = TODO("store issue: H-B")

    fun forgetSignatureMismatch(packageName: String): Unit = TODO("store issue: H-B")

    /** Offers for packages that are not installed (a route's missing apps). */
    suspend fun findInstallCandidates(packageNames: Set<String>): Map<String, UpdateCandidate> = TODO("store issue: H-B")

    /** Offers newer than the installed version. */
    suspend fun findUpdateCandidates(packageNames: Set<String>): Map<String, UpdateCandidate> = TODO("store issue: H-B")
}
