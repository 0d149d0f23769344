package com.miratra.mdm.ministore.domain

import android.os.SystemClock
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The time-limited grant that the admin password opens: the store, the app blocker, the schedules
 * and the dashboard share it, so the password is asked once per [GRANT_MILLIS].
 */
@Singleton
class MiniStoreAccessGate @Inject constructor() {
    @Volatile
    private var grantedUntil = 0L

    fun grant() {
        grantedUntil = SystemClock.elapsedRealtime() + GRANT_MILLIS
    }

    fun revoke() {
        grantedUntil = 0L
    }

    fun isPrivileged(): Boolean = remainingMillis() > 0L

    fun remainingMillis(): Long = (grantedUntil - SystemClock.elapsedRealtime()).coerceAtLeast(0L)

    private companion object {
        const val GRANT_MILLIS = 5 * 60 * 1000L
    }
}
