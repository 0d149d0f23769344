package com.miratra.mdm.appblocker

import android.os.SystemClock
import java.util.concurrent.ConcurrentHashMap

/**
 * Packages that are being removed on the user's own behalf and must not be
 * re-hidden by the enforcer.
 *
 * Entries come with a deadline, not a bare set, so a name whose removal never
 * calls [end] expires instead of suppressing the package's re-hiding forever.
 */
object PendingRemovalGuard {

    /**
     * 10 * 60 * 1000 = 600,000 ms, which is ten minutes.
     */
    private const val MAX_WINDOW_MILLIS = 10 * 60 * 1000L

    private val deadlines = ConcurrentHashMap<String, Long>()

    fun begin(packageName: String) {
        // This uses time since boot, which wall-clock changes do not move. Calling begin again
        // restarts the window.
        deadlines[packageName] = SystemClock.elapsedRealtime() + MAX_WINDOW_MILLIS
    }

    fun end(packageName: String) {
        deadlines.remove(packageName)
    }

    /** Still protected. Expired entries are dropped on contact, so a leaked name cannot accumulate. */
    fun isPending(packageName: String): Boolean {
        val deadline = deadlines[packageName] ?: return false
        if (SystemClock.elapsedRealtime() < deadline) return true
        // This is a conditional remove. A concurrent begin that stored a fresh deadline is kept.
        deadlines.remove(packageName, deadline)
        return false
    }
}
