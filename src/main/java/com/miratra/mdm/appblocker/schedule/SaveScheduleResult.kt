package com.miratra.mdm.appblocker.schedule

/**
 * Outcome of saving a schedule.
 */
sealed interface SaveScheduleResult {
    data object Saved : SaveScheduleResult
    /**
     * Carries the reconcile result that did not succeed.
     */
    data class ReconcileFailed(val result: SuspensionReconcileResult) : SaveScheduleResult

    /** Exact alarms are not granted. */
    data object ExactAlarmPermissionRequired : SaveScheduleResult
}
