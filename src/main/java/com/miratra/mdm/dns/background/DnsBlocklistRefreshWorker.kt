/*
 * Refreshes the website and ad blocklists in the background when the DNS ad-block feature is on.
 * Both repositories come from the Hilt singleton graph through an entry point.
 */
package com.miratra.mdm.dns.background

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.miratra.mdm.dns.WebsiteBlockRepository
import com.miratra.mdm.network.NetworkGuardCoordinator
import com.miratra.mdm.network.NetworkGuardOwner
import dagger.hilt.android.EntryPointAccessors

class DnsBlocklistRefreshWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        // With the feature off, success ends the attempt without scheduling a retry.
        if (!NetworkGuardCoordinator.isFeatureEnabled(applicationContext, NetworkGuardOwner.DNS_AD_BLOCK)) return Result.success()
        val entryPoint = EntryPointAccessors.fromApplication(
            applicationContext,
            DnsBlocklistWorkerEntryPoint::class.java,
        )
        val websiteRepository = entryPoint.websiteBlockRepository()
        val websiteOutcome = websiteRepository.refresh()
        // The ad list is refreshed only when the ads_and_trackers category is enabled. Otherwise
        // it counts as CURRENT, so it cannot trigger a retry.
        val adOutcome = if (websiteRepository.enabledCategoryIds().contains("ads_and_trackers")) {
            entryPoint.repository().refresh()
        } else {
            com.miratra.mdm.dns.DnsBlocklistRepository.RefreshOutcome.CURRENT
        }
        if (websiteOutcome != WebsiteBlockRepository.RefreshOutcome.RETRY &&
            adOutcome != com.miratra.mdm.dns.DnsBlocklistRepository.RefreshOutcome.RETRY
        ) return Result.success()
        // Give up quietly after a few failed attempts instead of retrying forever
        return if (runAttemptCount < MAX_RETRY_ATTEMPTS) Result.retry() else Result.success()
    }

    private companion object {
        /**
         * runAttemptCount starts at 0, so attempts 0, 1 and 2 retry and the fourth run gives up.
         */
        const val MAX_RETRY_ATTEMPTS = 3
    }
}
