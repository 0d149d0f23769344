package com.miratra.mdm.ministore.data

/** The stages one update job passes through, in order (mini_store_stage_*). */
enum class UpdateOperationStage {
    RESOLVING,
    DOWNLOADING,
    VERIFYING,
    WAITING_TO_INSTALL,
    INSTALLING,
}
