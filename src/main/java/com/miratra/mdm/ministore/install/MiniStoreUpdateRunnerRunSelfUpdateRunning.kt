/*
 * Runs a self-update by collecting the update manager's download-and-install progress and
 * republishing each state as job progress; an error state throws IllegalStateException, which
 * stops collection.
 */
package com.miratra.mdm.ministore.install

import com.miratra.mdm.ministore.data.UpdateOperationStage
import com.miratra.mdm.utils.update.DownloadProgress

internal suspend fun MiniStoreUpdateRunner.runSelfUpdateRunning(job: UpdateJob.SelfUpdate) {
    val totalBytes = job.info.apkSize
    updateManager.downloadAndInstallUpdate(job.info).collect { progress ->
        when (progress) {
            is DownloadProgress.Downloading -> {
                // Percent is clamped to 0..100 and then scaled, so 40% of 2000 bytes reports 800
                // done.
                val done = totalBytes * progress.progress.coerceIn(0, 100) / 100
                publishJob(job.packageName, job.displayName,
                    UpdateOperationStage.DOWNLOADING, done, totalBytes)
            }
            DownloadProgress.Installing -> {
                // Installing reports done equal to total, so progress reads as complete.
                publishJob(job.packageName, job.displayName,
                    UpdateOperationStage.INSTALLING, totalBytes, totalBytes)
            }
            DownloadProgress.Completed -> emit(UpdateRunnerEvent.Message("העדכון מותקן…"))
            is DownloadProgress.Error -> error(progress.message)
        }
    }
}
