package com.miratra.mdm.appblocker.schedule

/** A suspension sources snapshot together with its reconcile result. */
data class SuspensionOwnerLossCleanup(
    val snapshot: SuspensionSourcesSnapshot,
    val result: SuspensionReconcileResult,
)
