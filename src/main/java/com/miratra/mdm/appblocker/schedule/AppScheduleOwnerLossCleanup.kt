/*
 * Pairs an owner-loss snapshot with its suspension reconcile result.
 */
package com.miratra.mdm.appblocker.schedule

data class AppScheduleOwnerLossCleanup(
    val snapshot: AppScheduleOwnerLossSnapshot,
    val result: SuspensionReconcileResult,
)
