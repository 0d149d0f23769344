/*
 * Schedules the blocklist refresh worker with WorkManager as two unique jobs, a daily periodic run
 * and a one-shot run enqueued at once. Both need a connected network, retry with exponential
 * backoff from 30 seconds and share one tag. Calling schedule again updates the periodic job and
 * replaces any pending one-shot run. cancel stops both jobs by their unique names.
 */
package com.miratra.mdm.dns.background

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

object DnsBlocklistRefreshScheduler {
    private const val PERIODIC_NAME = "dns_blocklist_periodic_refresh"
    private const val IMMEDIATE_NAME = "dns_blocklist_immediate_refresh"
    private const val WORK_TAG = "dns_blocklist_refresh"
    private const val REPEAT_HOURS = 24L
    /**
     * The periodic run may start anywhere in the last two hours of each 24-hour interval, so
     * between hour 22 and hour 24.
     */
    private const val FLEX_HOURS = 2L
    private const val RETRY_BACKOFF_SECONDS = 30L

    fun schedule(context: Context) {
        val workManager = WorkManager.getInstance(context)
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val periodicRequest = PeriodicWorkRequestBuilder<DnsBlocklistRefreshWorker>(
            REPEAT_HOURS,
            TimeUnit.HOURS,
            FLEX_HOURS,
            TimeUnit.HOURS,
        )
            .setConstraints(constraints)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, RETRY_BACKOFF_SECONDS, TimeUnit.SECONDS)
            .addTag(WORK_TAG)
            .build()
        // UPDATE applies this request to an existing job of the same name rather than cancelling
        // it and enqueueing a fresh one.
        workManager.enqueueUniquePeriodicWork(
            PERIODIC_NAME,
            ExistingPeriodicWorkPolicy.UPDATE,
            periodicRequest,
        )

        val immediateRequest = OneTimeWorkRequestBuilder<DnsBlocklistRefreshWorker>()
            .setConstraints(constraints)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, RETRY_BACKOFF_SECONDS, TimeUnit.SECONDS)
            .addTag(WORK_TAG)
            .build()
        // REPLACE cancels any one-shot refresh still pending or running before enqueueing this
        // one.
        workManager.enqueueUniqueWork(
            IMMEDIATE_NAME,
            ExistingWorkPolicy.REPLACE,
            immediateRequest,
        )
    }

    fun cancel(context: Context) {
        val workManager = WorkManager.getInstance(context)
        workManager.cancelUniqueWork(PERIODIC_NAME)
        workManager.cancelUniqueWork(IMMEDIATE_NAME)
    }
}
