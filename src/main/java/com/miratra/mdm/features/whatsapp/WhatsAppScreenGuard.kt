package com.miratra.mdm.features.whatsapp

import android.app.admin.DevicePolicyManager
import android.content.Context
import com.miratra.mdm.appblocker.schedule.AppRestrictionCoordinator
import com.miratra.mdm.utils.FileLogger
import dagger.hilt.android.EntryPointAccessors
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Watches whether the on-screen block of WhatsApp's Status and Channels screens is
 * actually in effect. When it is not, it tries to switch the accessibility service back
 * on, suspends WhatsApp if fail-closed is set, and shows an ongoing notification.
 */
object WhatsAppScreenGuard {

    private const val TAG = "WhatsAppScreenGuard"

    /** What is holding the on-screen block down, shown on the notification. */
    enum class Problem { NONE, SERVICE_OFF, UNRECOGNIZED }

    /** Minimum gap between attempts to switch the accessibility service back on. */
    private const val RESTORE_INTERVAL_MS = 30_000L

    /**
     * Starts at 0, so the first restore attempt is never held back. It is volatile because
     * evaluate runs both on callers' threads and on the guard thread.
     */
    @Volatile private var lastRestoreAttemptAt = 0L

    @Volatile private var lastLoggedProblem: Problem? = null

    /**
     * One thread runs every queued evaluation in turn, so two async evaluations never overlap. The
     * thread is a daemon, so it does not keep the process alive on its own.
     */
    private val scope = CoroutineScope(
        SupervisorJob() + Executors
            .newSingleThreadExecutor { r -> Thread(r, "whatsapp-screen-guard").apply { isDaemon = true } }
            .asCoroutineDispatcher()
    )

    /**
     * The problem holding the block down, or [Problem.NONE].
     *
     * Gated on WhatsApp being installed: with nothing to guard there is no problem to report.
     */
    fun currentProblem(context: Context): Problem = when {
        // Checked first, so nothing else is queried while no block is on.
        !WhatsAppScreenBlockState.isAnyBlockOn(context) -> Problem.NONE
        // No WhatsApp installed is nothing to guard and nothing to say.
        !WhatsAppScreenBlockState.isWhatsAppInstalled(context) -> Problem.NONE
        !WhatsAppScreenBlockState.isServiceEnabled(context) -> Problem.SERVICE_OFF
        WhatsAppScreenBlockState.isUnrecognized(context) -> Problem.UNRECOGNIZED
        else -> Problem.NONE
    }

    /** Evaluate off the caller's thread, on the guard's single daemon thread. */
    fun evaluateAsync(context: Context) {
        val appContext = context.applicationContext
        scope.launch { runCatching { evaluate(appContext) }.onFailure { log("Evaluation failed: ${it.javaClass.simpleName}") } }
    }

    /**
     * Apply every consequence the current state demands: restoring the service, the
     * suspension and the notification.
     */
    fun evaluate(context: Context) {
        val appContext = context.applicationContext

        // A new WhatsApp version gets another chance to be recognized.
        val versionChanged = WhatsAppScreenBlockState.clearUnrecognizedIfWhatsAppChanged(appContext)
        if (versionChanged) log("WhatsApp changed version since the screens stopped matching; trying again.")

        // Switch the service back on at most once per interval.
        if (currentProblem(appContext) == Problem.SERVICE_OFF) {
            val now = System.currentTimeMillis()
            // With an attempt at 10_000, the next one is allowed from 40_000. If the clock steps
            // backwards, the gap is negative and no attempt is made until time catches up.
            if (now - lastRestoreAttemptAt >= RESTORE_INTERVAL_MS) {
                lastRestoreAttemptAt = now
                if (WhatsAppScreenBlockState.restoreServiceIfPermitted(appContext)) {
                    log("Accessibility service was off while a block is on; switched it back on.")
                }
            }
        }

        // Read again after the restore attempt, which may have cleared SERVICE_OFF.
        val problem = currentProblem(appContext)
        // Log only when the problem changes, not on every evaluation.
        if (problem != lastLoggedProblem) {
            lastLoggedProblem = problem
            log(
                "state: problem=$problem anyBlockOn=${WhatsAppScreenBlockState.isAnyBlockOn(appContext)} " +
                    "status=${WhatsAppScreenBlockState.isStatusBlocked(appContext)} " +
                    "channels=${WhatsAppScreenBlockState.isChannelsBlocked(appContext)} " +
                    "installed=${WhatsAppScreenBlockState.installedPackages(appContext).size} " +
                    "serviceOn=${WhatsAppScreenBlockState.isServiceEnabled(appContext)}"
            )
        }
        val failClosed = WhatsAppScreenBlockState.isFailClosed(appContext)

        val toSuspend = when {
            problem == Problem.NONE -> emptySet<String>()
            // Not fail-closed: WhatsApp stays open and the notification says so.
            !failClosed -> emptySet()
            else -> WhatsAppScreenBlockState.installedPackages(appContext)
        }
        val previous = WhatsAppScreenBlockState.guardSuspended(appContext)
        // A non-empty set is pushed on every evaluation, even when unchanged. An empty set is
        // pushed only when the guard had something suspended before.
        if (toSuspend != previous || toSuspend.isNotEmpty()) applySuspension(appContext, toSuspend)

        if (problem == Problem.NONE) WhatsAppScreenGuardNotification.cancel(appContext)
        else WhatsAppScreenGuardNotification.show(appContext, problem, suspended = toSuspend.isNotEmpty())

        // Logged only when the suspended set changes, so repeated evaluations stay quiet.
        if (toSuspend != previous) {
            log("problem=$problem failClosed=$failClosed suspended=${toSuspend.size}")
        }
    }

    /**
     * Hand the guard's suspension set [toSet] to the restriction coordinator and log when
     * the change is not fully applied.
     */
    private fun applySuspension(context: Context, toSet: Set<String>) {
        val dpm = context.getSystemService(DevicePolicyManager::class.java) ?: return
        // Without device ownership nothing can be suspended.
        val isOwner = runCatching { dpm.isDeviceOwnerApp(context.packageName) }.getOrDefault(false)
        // Clearing still goes ahead without ownership; only a non-empty set is refused.
        if (!isOwner && toSet.isNotEmpty()) {
            log("Not device owner; WhatsApp cannot be suspended.")
            return
        }

        val coordinator =
            runCatching { EntryPointAccessors.fromApplication(context, GuardEntryPoint::class.java).restrictionCoordinator() }
                .getOrElse {
                    log("Restriction coordinator unavailable: ${it.javaClass.simpleName}")
                    return
                }

        // This blocks the calling thread until the coordinator finishes. A direct call to evaluate
        // therefore waits on it, and evaluateAsync does not.
        val result = runBlocking { coordinator.setWhatsAppGuardSuspended(toSet) }
        if (!result.isSuccess) {
            log("Suspension change was not fully applied: ${result.error ?: "refused"}")
        }
    }

    internal fun log(message: String) = FileLogger.log(TAG, message)

    /** Hilt entry point: a Kotlin `object` cannot be constructor-injected. */
    @dagger.hilt.EntryPoint
    @dagger.hilt.InstallIn(dagger.hilt.components.SingletonComponent::class)
    interface GuardEntryPoint {
        fun restrictionCoordinator(): AppRestrictionCoordinator
    }
}
