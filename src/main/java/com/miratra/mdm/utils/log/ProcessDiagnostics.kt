package com.miratra.mdm.utils.log

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.app.admin.DevicePolicyManager
import android.content.Context
import android.os.Build
import android.os.Process
import com.miratra.mdm.utils.FileLogger
import com.miratra.mdm.utils.XiaomiBackground
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Records why Switch stopped, so that a report can explain it.
 *
 * Android keeps a per-package record of process deaths
 * (`ApplicationExitInfo`, API 30+). This object logs the startup, records
 * uncaught crashes and reads that OS record on the next start.
 */
object ProcessDiagnostics {

    private const val TAG = "Process"
    private const val PREFS_NAME = "secure_guard_prefs"
    private const val KEY_LAST_EXIT_SEEN = "log_last_process_exit_seen_ms"

    /** Minimum time since an external stop before it counts as not restarted. */
    private const val RESTART_GRACE_MS = 60_000L

    /** Timestamp of the last external stop that was not followed by a restart. */
    private const val KEY_UNRESTARTED_KILL_AT = "process_unrestarted_kill_at_ms"

    /** Reasons that mean "something outside the app stopped the process". */
    private val EXTERNAL_STOP_REASONS = setOf(
        ApplicationExitInfo.REASON_USER_REQUESTED,
        ApplicationExitInfo.REASON_SIGNALED,
        ApplicationExitInfo.REASON_OTHER,
    )

    /**
     * Installs a handler that writes the crash to the log before handing it
     * to the previous handler, or kills the process if there is none.
     */
    fun installCrashRecorder() {
        // Captured before replacing, so a crash still reaches the earlier handler after it has
        // been written to the log.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            runCatching { FileLogger.writeCrashSync(thread, throwable) }
            if (previous != null) {
                previous.uncaughtException(thread, throwable)
            } else {
                // With no earlier handler, the process is killed so it does not keep running after
                // an uncaught exception.
                Process.killProcess(Process.myPid())
            }
        }
    }

    /** One line at the start of every session: who we are and what we run on. */
    fun logStartup(context: Context) {
        // Any failure or a missing service leaves this null, which the log line shows as
        // "unknown".
        val admin = runCatching {
            context.getSystemService(Context.DEVICE_POLICY_SERVICE)
                ?.let { it as? DevicePolicyManager }
                ?.isDeviceOwnerApp(context.packageName)
        }.getOrNull()
        Log.i(
            TAG,
            "Started Switch 0.11.15 (63, release) " +
                "· ${deviceDescription()} · device owner=${admin ?: "unknown"}",
        )
    }

    /** "Xiaomi Redmi Note 12 Pro+ · Android 15 (SDK 35)" */
    fun deviceDescription(): String =
        "${Build.MANUFACTURER} ${Build.MODEL} · Android ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT})"

    /**
     * Reads the OS record of how this process ended before, logs the entries
     * not seen yet and remembers the newest one so it is skipped next time.
     */
    fun logPreviousExits(context: Context) {
        // ApplicationExitInfo exists only from API 30 (R); older devices log nothing here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
        runCatching {
            // runCatching is inline, so this return leaves logPreviousExits entirely.
            val activityManager = context.getSystemService(ActivityManager::class.java) ?: return
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val lastSeen = prefs.getLong(KEY_LAST_EXIT_SEEN, 0)
            // Pid 0 asks for every process of the package, and only the 10 newest records come
            // back.
            val exits = activityManager.getHistoricalProcessExitReasons(context.packageName, 0, 10)
            // Sorted oldest first so the lines read in order and last() is the newest. An exit
            // stamped exactly at lastSeen counts as seen.
            val unseen = exits
                .filter { it.timestamp > lastSeen }
                .sortedBy { it.timestamp }
            // Nothing new, so both stored keys stay as they were.
            if (unseen.isEmpty()) return

            // Locale.US keeps the digits ASCII on any device language, and the time is in the
            // device's zone.
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            unseen.forEach { exit ->
                val serious = exit.reason in SERIOUS_REASONS
                val line = buildString {
                    append("Previous run ended at ")
                    append(formatter.format(Date(exit.timestamp)))
                    append(": ")
                    append(reasonName(exit.reason))
                    val desc = exit.description
                    if (!desc.isNullOrBlank()) {
                        append(" — ")
                        append(desc.take(300))
                    }
                    append(" (importance=").append(exit.importance)
                    // pss and rss are in kB, and integer division gives whole MB, e.g. 153600 kB
                    // gives 150MB.
                    append(", pss=").append(exit.pss / 1024).append("MB")
                    append(", rss=").append(exit.rss / 1024).append("MB")
                    append(", status=").append(exit.status).append(')')
                }
                if (serious) Log.w(TAG, line) else Log.i(TAG, line)
            }

            // The newest timestamp is saved only after every line is logged.
            val editor = prefs.edit().putLong(KEY_LAST_EXIT_SEEN, unseen.last().timestamp)
            // Only the newest exit is checked. When it does not qualify, any earlier stored kill
            // time is left in place.
            recordUnrestartedKill(context, unseen.last())?.let {
                editor.putLong(KEY_UNRESTARTED_KILL_AT, it)
            }
            editor.apply()
        }.onFailure { Log.w(TAG, "Could not read previous process exits: ${it.message}") }
    }

    /**
     * If the exit was an external stop at least [RESTART_GRACE_MS] ago, logs
     * it and returns its timestamp; otherwise returns null.
     */
    private fun recordUnrestartedKill(context: Context, exit: ApplicationExitInfo): Long? {
        if (exit.reason !in EXTERNAL_STOP_REASONS) return null
        val elapsed = System.currentTimeMillis() - exit.timestamp
        // A stop under 60 s ago counts as restarted. A stop 5 minutes ago passes and logs "300s".
        if (elapsed < RESTART_GRACE_MS) return null
        val xiaomi = if (XiaomiBackground.isXiaomiFamily) {
            " Xiaomi autostart=${XiaomiBackground.isAutostartAllowed(context) ?: "unknown"}."
        } else {
            ""
        }
        Log.w(TAG, "Switch stayed stopped for ${elapsed / 1000}s after it was stopped from outside.$xiaomi")
        return exit.timestamp
    }

    /** Timestamp of the kill that stayed unanswered, or 0. */
    fun unrestartedKillAt(context: Context): Long =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getLong(KEY_UNRESTARTED_KILL_AT, 0)

    /**
     * After this, unrestartedKillAt returns 0 until a new external stop is recorded.
     */
    fun clearUnrestartedKill(context: Context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().remove(KEY_UNRESTARTED_KILL_AT).apply()
    }

    /** Human names for the exit reasons worth recognising at a glance. */
    private fun reasonName(reason: Int): String = when (reason) {
        ApplicationExitInfo.REASON_EXIT_SELF -> "exited by itself"
        ApplicationExitInfo.REASON_SIGNALED -> "killed by signal"
        ApplicationExitInfo.REASON_LOW_MEMORY -> "killed for low memory"
        ApplicationExitInfo.REASON_CRASH -> "crash"
        ApplicationExitInfo.REASON_CRASH_NATIVE -> "native crash"
        ApplicationExitInfo.REASON_ANR -> "ANR (app not responding)"
        ApplicationExitInfo.REASON_INITIALIZATION_FAILURE -> "initialization failure"
        ApplicationExitInfo.REASON_PERMISSION_CHANGE -> "permission change"
        ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE -> "excessive resource usage"
        ApplicationExitInfo.REASON_USER_REQUESTED -> "stopped by the user"
        ApplicationExitInfo.REASON_USER_STOPPED -> "user stopped"
        ApplicationExitInfo.REASON_DEPENDENCY_DIED -> "dependency died"
        ApplicationExitInfo.REASON_OTHER -> "killed by the system (other)"
        else -> "reason $reason"
    }

    private val SERIOUS_REASONS = setOf(
        ApplicationExitInfo.REASON_CRASH,
        ApplicationExitInfo.REASON_CRASH_NATIVE,
        ApplicationExitInfo.REASON_ANR,
        ApplicationExitInfo.REASON_INITIALIZATION_FAILURE,
        ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE,
        ApplicationExitInfo.REASON_LOW_MEMORY,
    )
}
