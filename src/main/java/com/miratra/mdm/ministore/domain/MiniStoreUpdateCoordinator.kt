/*
 * Re-checks one installed package against Play alone and keeps one row per package in the
 * update-check table. A package that is missing, blacklisted or restricted loses its row.
 * Otherwise PlayUpdateSource is asked about that package only, and its state and offer become a
 * status stored with the installed and offered versions and the time. The returned outcome tells
 * the caller whether to retry: a thrown error or a FAILED state gives RETRY, every other case
 * COMPLETE.
 */
package com.miratra.mdm.ministore.domain

import android.content.Context
import com.miratra.mdm.ministore.data.MiniStorePreferences
import com.miratra.mdm.ministore.data.MiniStoreRestrictedPackages
import com.miratra.mdm.ministore.data.MiniStoreUpdateCheckDao
import com.miratra.mdm.ministore.data.MiniStoreUpdateCheckEntity
import com.miratra.mdm.ministore.data.MiniStoreUpdateCheckStatus
import com.miratra.mdm.ministore.data.PlaySourceState
import com.miratra.mdm.ministore.inventory.InstalledPackageInventoryProvider
import com.miratra.mdm.ministore.play.PlayUpdateSource
import com.miratra.mdm.utils.log.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException

/** Re-checks one package after it changed and records the outcome in mini_store_update_check. */
@Singleton
class MiniStoreUpdateCoordinator @Inject constructor(
    @ApplicationContext private val context: Context,
    private val inventory: InstalledPackageInventoryProvider,
    private val playUpdateSource: PlayUpdateSource,
    private val preferences: MiniStorePreferences,
    private val updateCheckDao: MiniStoreUpdateCheckDao,
    private val restrictedPackages: MiniStoreRestrictedPackages,
) {
    /**
     * RETRY is returned only on the two paths that store CHECK_FAILED; every other path returns
     * COMPLETE.
     */
    enum class CheckOutcome { COMPLETE, RETRY }

    /**
     * A package that is gone, hidden from updates or restricted has no row. Otherwise Play is
     * asked; a failed check is recorded and asks for a retry.
     */
    suspend fun checkPackage(packageName: String): CheckOutcome {
        // Deleting rather than skipping removes a result left from before the package was
        // uninstalled, blacklisted or restricted; COMPLETE means nothing is retried for it.
        val installed = inventory.installedPackage(packageName)
        if (installed == null || packageName in preferences.blacklist() || restrictedPackages.isRestricted(packageName)) {
            updateCheckDao.delete(packageName)
            return CheckOutcome.COMPLETE
        }

        // Builds a row without storing it; each row gets the installed versionCode and the current
        // wall-clock time, and the offer fields stay null unless given.
        fun record(status: MiniStoreUpdateCheckStatus, failureCode: String? = null, offeredCode: Long? = null,
                   offeredName: String? = null, source: String? = null) = MiniStoreUpdateCheckEntity(
            packageName = packageName,
            installedVersionCode = installed.versionCode,
            availableVersionCode = offeredCode,
            availableVersionName = offeredName,
            source = source,
            status = status.name,
            checkedAtEpochMillis = System.currentTimeMillis(),
            failureCode = failureCode,
        )

        val offers = try {
            playUpdateSource.offers(listOf(packageName))
        } catch (e: CancellationException) {
            // Cancellation is rethrown so a stopped coroutine ends instead of being stored as a
            // failed check.
            throw e
        } catch (e: Throwable) {
            Log.w(TAG, "update check of $packageName failed: ${e.javaClass.simpleName}")
            // The failure code is the exception's class name, and the failed check is stored
            // before RETRY is returned.
            updateCheckDao.upsert(record(MiniStoreUpdateCheckStatus.CHECK_FAILED, e.javaClass.simpleName))
            return CheckOutcome.RETRY
        }
        val (row, outcome) = when (offers.state) {
            // Signed out of Play counts as a disabled source and is final, not retried.
            PlaySourceState.SIGNED_OUT -> record(MiniStoreUpdateCheckStatus.SOURCE_DISABLED) to CheckOutcome.COMPLETE
            // Here the failure code is the state's own name, FAILED, which tells it apart from a
            // thrown error.
            PlaySourceState.FAILED ->
                record(MiniStoreUpdateCheckStatus.CHECK_FAILED, offers.state.name) to CheckOutcome.RETRY
            PlaySourceState.CHECKED -> {
                // Only a strictly newer offer counts: installed 42 and offered 42 give NO_UPDATE,
                // while offered 43 gives UPDATE_AVAILABLE with 43.
                val candidate = offers.candidates[packageName]?.takeIf { it.versionCode > installed.versionCode }
                if (candidate == null) {
                    record(MiniStoreUpdateCheckStatus.NO_UPDATE)
                } else {
                    record(
                        MiniStoreUpdateCheckStatus.UPDATE_AVAILABLE,
                        offeredCode = candidate.versionCode,
                        offeredName = candidate.versionName,
                        source = candidate.source,
                    )
                } to CheckOutcome.COMPLETE
            }
        }
        // One upsert per check, keyed by package_name, replaces the package's earlier row.
        updateCheckDao.upsert(row)
        return outcome
    }

    private companion object {
        /**
         * The same tag as the scheduler's, so queueing and checking show in the log together.
         */
        const val TAG = "MiniStoreUpdateCheck"
    }
}
