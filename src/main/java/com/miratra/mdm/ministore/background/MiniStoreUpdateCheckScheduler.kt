/*
 * Queues a one-time WorkManager check of a single package whenever it changes, under a unique work
 * name made of a fixed prefix and the package name. The request carries only the package name,
 * runs only with a connected network, and backs off exponentially when the work asks for a retry.
 * A failure to queue is logged, not thrown, so the caller carries on.
 */
package com.miratra.mdm.ministore.background

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.miratra.mdm.utils.log.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

/** Queues a re-check of one package after it was added, replaced or removed. */
@Singleton
class MiniStoreUpdateCheckScheduler @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * One unique work per package: a newer change replaces a check still waiting, so an update's
     * ADDED and REPLACED end in one check.
     */
    fun enqueuePackageChanged(packageName: String, action: String, isReplacing: Boolean) {
        // Only the package name goes into the input data; action and isReplacing are used for the
        // log line alone.
        val request = OneTimeWorkRequestBuilder<MiniStoreUpdateCheckWorker>()
            .setInputData(workDataOf(MiniStoreUpdateCheckWorker.KEY_PACKAGE_NAME to packageName))
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, RETRY_BACKOFF_MINUTES, TimeUnit.MINUTES)
            .build()
        // Keeps an exception from WorkManager out of the caller, which never learns whether the
        // check was queued.
        runCatching {
            WorkManager.getInstance(context)
                .enqueueUniqueWork(WORK_NAME_PREFIX + packageName, ExistingWorkPolicy.REPLACE, request)
        }.onSuccess {
            Log.i(TAG, "update check of $packageName queued after $action (replacing=$isReplacing)")
        }.onFailure {
            Log.w(TAG, "could not queue the update check of $packageName: ${it.message}")
        }
    }

    companion object {
        private const val TAG = "MiniStoreUpdateCheck"
        /**
         * The unique name is this prefix plus the package name, so changing the prefix would leave
         * work already queued under the old names unreplaced.
         */
        const val WORK_NAME_PREFIX = "mini_store_update_check_"
        /**
         * The first retry waits 15 minutes; with EXPONENTIAL the wait doubles each attempt, e.g.
         * 15, 30, then 60 minutes.
         */
        private const val RETRY_BACKOFF_MINUTES = 15L
    }
}
