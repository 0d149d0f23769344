/*
 * Keeps per-app time schedules in force. It stores the rules through the repository and trims each
 * rule to the packages the restriction coordinator currently reports as schedulable. It turns
 * every rule off when exact alarms are not permitted, hands the set of currently active packages
 * to the restriction coordinator, and arms alarms for the next schedule boundary. Each public
 * entry point that changes state takes one shared mutex, and the private reconcile step relies on
 * its caller already holding it.
 */
package com.miratra.mdm.appblocker.schedule

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.miratra.mdm.utils.log.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
class AppScheduleCoordinator @Inject constructor(
    @ApplicationContext private val context: Context,
    private val repository: AppScheduleRepository,
    private val restrictionCoordinator: AppRestrictionCoordinator,
) {
    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    /**
     * Serializes saving, reconciling, broadcast handling and owner-loss cleanup, so repository
     * writes and alarm re-arming never interleave.
     */
    private val mutex = Mutex()

    /**
     * Below Android 12 (S) exact alarms need no grant, so this is true there; from S on, the
     * system's current grant decides.
     */
    fun canScheduleExactAlarms(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()

    /**
     * Returns null before S, since the grant does not exist there; NEW_TASK lets the screen start
     * from the application context.
     */
    fun exactAlarmPermissionIntent(): Intent? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return null
        return Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM).apply {
            data = Uri.parse("package:${context.packageName}")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    /**
     * Stores nothing if an enabled rule could not get exact alarms; otherwise stores the rules as
     * given, and the reconcile may then shrink their package sets.
     */
    suspend fun save(rules: List<AppSchedule>): SaveScheduleResult = mutex.withLock {
        if (rules.any { it.enabled } && !canScheduleExactAlarms()) {
            return@withLock SaveScheduleResult.ExactAlarmPermissionRequired
        }
        repository.saveAll(rules)
        val result = reconcileLocked()
        if (result.isSuccess) SaveScheduleResult.Saved else SaveScheduleResult.ReconcileFailed(result)
    }

    suspend fun reconcileAndReschedule(): SuspensionReconcileResult = mutex.withLock {
        reconcileLocked()
    }

    suspend fun onBroadcast(action: String?) {
        // Package broadcasts are delayed briefly; every action then runs a
        // full reconcile.
        if (action in PACKAGE_ACTIONS) delay(PACKAGE_RECONCILE_DELAY_MILLIS)
        mutex.withLock { reconcileLocked() }
    }

    /**
     * Alarms are cancelled first so that no boundary fires mid-cleanup; the snapshot holds the
     * rules as they were before disabling, for restoreAfterOwnerLossFailure.
     */
    suspend fun clearForOwnerLoss(): AppScheduleOwnerLossCleanup = mutex.withLock {
        cancelBoundary()
        val schedulesSnapshot = repository.loadAll()
        repository.saveAll(schedulesSnapshot.map { it.copy(enabled = false) })
        val restrictionCleanup = restrictionCoordinator.clearAllForOwnerLoss()
        AppScheduleOwnerLossCleanup(
            snapshot = AppScheduleOwnerLossSnapshot(schedulesSnapshot, restrictionCleanup.snapshot),
            result = restrictionCleanup.result,
        )
    }

    suspend fun restoreAfterOwnerLossFailure(
        snapshot: AppScheduleOwnerLossSnapshot,
    ): SuspensionReconcileResult = mutex.withLock {
        // The final reconcile also re-arms the alarms that clearForOwnerLoss cancelled.
        repository.saveAll(snapshot.rules)
        restrictionCoordinator.restoreAfterOwnerLossFailure(snapshot.restrictions)
        reconcileLocked()
    }

    suspend fun schedulablePackageNames(): Set<String> =
        restrictionCoordinator.schedulablePackageNames()

    /**
     * Caller must hold mutex.
     */
    private suspend fun reconcileLocked(): SuspensionReconcileResult {
        val rules = repository.loadAll()
        val liveEligible = restrictionCoordinator.schedulablePackageNames()
        // Example: a rule with packages {a, b, c} and eligible {a, c} becomes {a, c}; unchanged
        // rules are kept as the same object.
        var normalized = rules.map { rule ->
            val safe = rule.packageNames.intersect(liveEligible)
            if (safe == rule.packageNames) rule else rule.copy(packageNames = safe)
        }
        // Repeats the save check, so rules stored earlier are turned off if the grant is later
        // revoked.
        if (normalized.any { it.enabled } && !canScheduleExactAlarms()) {
            normalized = normalized.map { it.copy(enabled = false) }
        }
        // Writes back only when trimming or disabling changed something.
        if (normalized != rules) repository.saveAll(normalized)

        // Union of the packages of every rule active right now; an empty set is passed when none
        // is active.
        val activePackages = normalized
            .filter { AppScheduleEvaluator.isActive(it) }
            .flatMapTo(mutableSetOf()) { it.packageNames }
        val result = restrictionCoordinator.replaceScheduleActive(activePackages)
        // Re-arm regardless of whether the result reports failures.
        scheduleNextBoundary(normalized)
        return result
    }

    private fun scheduleNextBoundary(rules: List<AppSchedule>) {
        cancelBoundary()
        // Earliest boundary among enabled rules; with none, it returns after the cancel, leaving
        // no alarm armed.
        val nextAt = rules
            .filter { it.enabled }
            .mapNotNull { AppScheduleEvaluator.nextBoundaryMillis(it) }
            .minOrNull() ?: return

        // Inexact backup alarm 15 minutes after the boundary, armed even when the exact one is
        // refused; for example, a boundary at 09:00 gives 09:15, unless a reconcile cancels it
        // first.
        val fallbackAt = nextAt + FALLBACK_DELAY_MILLIS
        alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, fallbackAt, fallbackPendingIntent())

        if (canScheduleExactAlarms()) {
            try {
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    nextAt,
                    boundaryPendingIntent(),
                )
            } catch (error: SecurityException) {
                Log.w(
                    TAG,
                    "Exact app schedule boundary was not allowed; fallback remains armed",
                    error,
                )
            }
        }
    }

    private fun cancelBoundary() {
        alarmManager.cancel(boundaryPendingIntent())
        alarmManager.cancel(fallbackPendingIntent())
    }

    /**
     * Fixed request codes and actions keep the two PendingIntents distinct, and rebuilding them
     * with the same values lets cancel match the armed alarms.
     */
    private fun boundaryPendingIntent(): PendingIntent = PendingIntent.getBroadcast(
        context,
        BOUNDARY_REQUEST_CODE,
        Intent(context, AppScheduleReceiver::class.java).setAction(ACTION_BOUNDARY),
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
    )

    private fun fallbackPendingIntent(): PendingIntent = PendingIntent.getBroadcast(
        context,
        FALLBACK_REQUEST_CODE,
        Intent(context, AppScheduleReceiver::class.java)
            .setAction(ACTION_FALLBACK_BOUNDARY),
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
    )

    companion object {
        const val ACTION_BOUNDARY = "com.miratra.mdm.appblocker.schedule.ACTION_BOUNDARY"
        const val ACTION_FALLBACK_BOUNDARY =
            "com.miratra.mdm.appblocker.schedule.ACTION_FALLBACK_BOUNDARY"
        private const val TAG = "AppSchedule"
        private const val BOUNDARY_REQUEST_CODE = 2801
        private const val FALLBACK_REQUEST_CODE = 2802
        private const val FALLBACK_DELAY_MILLIS = 15L * 60 * 1000 // 15 minutes
        private const val PACKAGE_RECONCILE_DELAY_MILLIS = 2_000L
        private val PACKAGE_ACTIONS = setOf(
            Intent.ACTION_PACKAGE_ADDED,
            Intent.ACTION_PACKAGE_REPLACED,
            Intent.ACTION_PACKAGE_REMOVED,
        )
    }
}
