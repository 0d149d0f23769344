package com.miratra.mdm.ministore.install

import com.miratra.mdm.ministore.data.UpdateOperationStage

/** What the update runner holds: the packages queued from submit until retired, and the jobs a stage has published. */
data class UpdateRunnerState(
    val queuedPackages: Set<String> = emptySet(),
    val jobs: List<UpdateJobProgress> = emptyList(),
) {
    val isIdle: Boolean get() = jobs.isEmpty() && queuedPackages.isEmpty()

    /** The job in front: the one installing, else the first published. */
    val primaryJob: UpdateJobProgress?
        get() = jobs.firstOrNull { it.stage == UpdateOperationStage.INSTALLING }
            ?: jobs.firstOrNull()

    val operationPackage: String? get() = primaryJob?.packageName
    val operationDisplayName: String? get() = primaryJob?.displayName
    val operationStage: UpdateOperationStage? get() = primaryJob?.stage
    val operationCompletedBytes: Long get() = primaryJob?.completedBytes ?: 0L
    val operationTotalBytes: Long get() = primaryJob?.totalBytes ?: 0L

    fun jobFor(packageName: String): UpdateJobProgress? = jobs.firstOrNull { it.packageName == packageName }
}
