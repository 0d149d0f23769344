/*
 * Runs one update check for the package named in the work input, takes the coordinator from the
 * Hilt singleton graph and maps its outcome to a WorkManager result.
 */
package com.miratra.mdm.ministore.background

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.miratra.mdm.ministore.domain.MiniStoreUpdateCoordinator
import dagger.hilt.android.EntryPointAccessors

class MiniStoreUpdateCheckWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        // A missing or blank name fails at once, as the same input cannot succeed on retry.
        val packageName = inputData.getString(KEY_PACKAGE_NAME) ?: return Result.failure()
        if (packageName.isBlank()) return Result.failure()

        val coordinator = EntryPointAccessors.fromApplication(
            applicationContext,
            MiniStoreWorkerEntryPoint::class.java
        ).coordinator()

        return when (coordinator.checkPackage(packageName)) {
            MiniStoreUpdateCoordinator.CheckOutcome.COMPLETE -> Result.success()
            // runAttemptCount starts at 0, so runs 0 to 2 may retry and a fourth RETRY ends as
            // success.
            MiniStoreUpdateCoordinator.CheckOutcome.RETRY -> {
                // Give up quietly once the retry budget is spent
                if (runAttemptCount < MAX_RETRY_ATTEMPTS) Result.retry() else Result.success()
            }
        }
    }

    companion object {
        const val KEY_PACKAGE_NAME = "package_name"
        private const val MAX_RETRY_ATTEMPTS = 3
    }
}
