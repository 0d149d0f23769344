/*
 * Holds a snapshot of one package's current stage and byte counts, with both counts defaulting to
 * zero.
 */
package com.miratra.mdm.ministore.install

import com.miratra.mdm.ministore.data.UpdateOperationStage

data class UpdateJobProgress(
    val packageName: String,
    val displayName: String,
    val stage: UpdateOperationStage,
    val completedBytes: Long = 0,
    val totalBytes: Long = 0
)
