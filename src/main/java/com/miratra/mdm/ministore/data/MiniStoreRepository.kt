package com.miratra.mdm.ministore.data

import android.app.admin.DevicePolicyManager
import android.content.Context
import com.miratra.mdm.data.local.PreferencesManager
import com.miratra.mdm.data.repository.LockExemption
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.ministore.inventory.InstalledPackage
import com.miratra.mdm.ministore.inventory.InstalledPackageInventoryProvider
import com.miratra.mdm.ministore.play.PlayUpdateSource
import com.miratra.mdm.utils.log.Log
import com.miratra.mdm.utils.update.ApkSigningVerifier
import com.miratra.mdm.utils.update.UpdateInfo
import com.miratra.mdm.utils.update.UpdateManager
import com.miratra.mdm.utils.update.UpdateResult
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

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
    /**
     * The installed apps the store manages (all but this app and the restricted ones), each with
     * the newest version the catalog or Play offers above the installed one; blacklisted apps are
     * listed without an offer. This app's own row carries the self-update. The offers found are
     * recorded for the dashboard's pending-updates badge.
     */
    suspend fun loadInstalledApps(): MiniStoreOverview = coroutineScope {
        val installed = withContext(Dispatchers.IO) { inventory.installedPackages() }
        val self = installed.firstOrNull { it.packageName == context.packageName }
        val others = installed.filter { it.packageName != context.packageName }
        val restricted = restrictedPackages.restrictedAmong(others.map { it.packageName })
        val managed = others.filter { it.packageName !in restricted }
        val blacklist = preferences.blacklist()
        val checked = managed.filter { it.packageName !in blacklist }

        val selfCheck = async { updateManager.checkForUpdate() }
        val catalog = async { catalogClient.offers() }
        val play = playOffers(checked.map { it.packageName })
        val catalogOffers = catalog.await()

        val apps = withContext(Dispatchers.IO) {
            managed.map { app ->
                val update = if (app.packageName in blacklist) {
                    null
                } else {
                    newest(app, catalogOffers.candidates[app.packageName], play.candidates[app.packageName])
                }
                app.toManaged(update, signatureMismatch = update != null && isSignatureMismatch(app.packageName))
            }
        }
        val selfUpdateInfo = (selfCheck.await() as? UpdateResult.UpdateAvailable)?.info
        val selfRow = self?.toManaged(selfUpdateInfo?.let { self.selfCandidate(it) })

        // Checks of packages the store no longer manages are dropped.
        updateCheckDao.retainOnly(checked.mapTo(HashSet()) { it.packageName })
        pendingUpdatesIndicator.record(
            (apps + listOfNotNull(selfRow)).mapNotNull { app -> app.update?.let { app.packageName to it.versionCode } }.toMap(),
        )
        MiniStoreOverview(
            apps = apps,
            selfUpdate = selfRow,
            selfUpdateInfo = selfUpdateInfo,
            catalogState = catalogOffers.state,
            playState = play.state,
        )
    }

    /** The settings lock leaves the store open only when it was kept open. */
    suspend fun isStoreReachable(): Boolean = settingsRepository.isAreaReachable(LockExemption.STORE)

    fun isBlacklisted(packageName: String): Boolean = packageName in preferences.blacklist()

    fun blacklist(): Set<String> = preferences.blacklist()

    fun setBlacklisted(packageName: String, blacklisted: Boolean) = preferences.setBlacklisted(packageName, blacklisted)

    fun rememberSignatureMismatch(packageName: String, installedSigners: Set<String>) =
        signatureMismatchMemory.remember(packageName, installedSigners)

    fun forgetSignatureMismatch(packageName: String) = signatureMismatchMemory.forget(packageName)

    /** Offers for packages that are not installed (a route's missing apps). */
    suspend fun findInstallCandidates(packageNames: Set<String>): Map<String, UpdateCandidate> {
        val absent = packageNames.filter { inventory.installedPackage(it) == null }
        if (absent.isEmpty()) return emptyMap()
        val catalog = catalogClient.offers().candidates
        val play = playOffers(absent).candidates
        return absent.mapNotNull { packageName ->
            listOfNotNull(catalog[packageName], play[packageName]).maxByOrNull { it.versionCode }
                ?.let { packageName to it }
        }.toMap()
    }

    /** Offers newer than the installed version. */
    suspend fun findUpdateCandidates(packageNames: Set<String>): Map<String, UpdateCandidate> {
        val installed = packageNames.mapNotNull { inventory.installedPackage(it) }
        if (installed.isEmpty()) return emptyMap()
        val catalog = catalogClient.offers().candidates
        val play = playOffers(installed.map { it.packageName }).candidates
        return installed.mapNotNull { app ->
            newest(app, catalog[app.packageName], play[app.packageName])?.let { app.packageName to it }
        }.toMap()
    }

    /** A failed Play check leaves the catalog's offers standing. */
    private suspend fun playOffers(packageNames: Collection<String>): PlayUpdateSource.Offers = try {
        playUpdateSource.offers(packageNames)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        Log.w(TAG, "Play check failed: ${e.javaClass.simpleName}")
        PlayUpdateSource.Offers(PlaySourceState.FAILED, emptyMap())
    }

    /** The highest offer above the installed version; on a tie the catalog's, whose files are signed. */
    private fun newest(app: InstalledPackage, vararg offers: UpdateCandidate?): UpdateCandidate? =
        offers.filterNotNull().filter { it.versionCode > app.versionCode }.maxByOrNull { it.versionCode }

    /** True while the signers a mismatch was recorded for are still the installed ones. */
    private fun isSignatureMismatch(packageName: String): Boolean {
        val signers = runCatching {
            context.packageManager.getPackageInfo(packageName, ApkSigningVerifier.archiveFlags)
        }.getOrNull()?.let { ApkSigningVerifier.readSigners(it)?.current }.orEmpty()
        return signatureMismatchMemory.isRemembered(packageName, signers)
    }

    private fun InstalledPackage.toManaged(update: UpdateCandidate?, signatureMismatch: Boolean = false) =
        ManagedInstalledApp(
            packageName = packageName,
            displayName = label,
            versionCode = versionCode,
            versionName = versionName,
            isSystem = isSystem,
            update = update,
            signatureMismatch = signatureMismatch,
        )

    /** The self-update as an offer, so it counts with the others; it installs through [UpdateInfo]. */
    private fun InstalledPackage.selfCandidate(info: UpdateInfo) = UpdateCandidate(
        packageName = packageName,
        displayName = label,
        versionCode = info.versionCode,
        versionName = info.versionName,
        source = SOURCE_SELF_UPDATE,
        artifacts = listOf(
            UpdateArtifact(UpdateArtifactRole.BASE, "base.apk", info.downloadUrl, info.apkSize, info.apkSha256),
        ),
    )

    private companion object {
        const val TAG = "MiniStoreRepository"
        const val SOURCE_SELF_UPDATE = "self_update"
    }
}
