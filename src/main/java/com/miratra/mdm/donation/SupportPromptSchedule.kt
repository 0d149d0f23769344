/*
 * Keeps the time the next support prompt may appear, and a stop flag, in two preference keys.
 * isDue checks the stop flag first, then the stored time. A missing time or one set too far ahead
 * is rewritten, not reported as due. onShown, snooze and onDonated move the time forward or set
 * the stop flag. Every public method runs its preference work on Dispatchers.IO.
 */
package com.miratra.mdm.donation

import android.content.Context
import com.miratra.mdm.data.local.PreferencesManager
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class SupportPromptSchedule @Inject constructor(
    @ApplicationContext private val context: Context,
    private val preferencesManager: PreferencesManager,
) {
    /** True when an opportunity has come due (and the user has not stopped the prompts). */
    suspend fun isDue(now: Long = System.currentTimeMillis()): Boolean = withContext(Dispatchers.IO) {
        if (preferencesManager.loadBoolean("support_prompt_stopped", false)) return@withContext false
        val next = preferencesManager.loadLong("support_prompt_next_at", 0L)
        when {
            // The first call stores the last-update time plus two days and returns false, so the
            // earliest "due" answer comes on a later call.
            next <= 0L -> {
                setNext(installedAt(now) + FIRST_DELAY_MS)
                false
            }
            // A stored time more than 75 days ahead, e.g. now plus 80 days, is replaced with now
            // plus 30 days and reported as not due.
            next - now > MAX_AHEAD_MS -> {
                setNext(now + DEFAULT_INTERVAL_MS)
                false
            }
            now >= next -> true
            else -> false
        }
    }

    /** A prompt was shown: schedule the next opportunity a month out. */
    suspend fun onShown(now: Long = System.currentTimeMillis()) = withContext(Dispatchers.IO) {
        setNext(now + DEFAULT_INTERVAL_MS)
    }

    /** The user chose a snooze option. */
    suspend fun snooze(choice: SupportPromptSnooze, now: Long = System.currentTimeMillis()) =
        withContext(Dispatchers.IO) {
            val days = choice.days
            // NEVER has null days and sets the stop flag. Any other choice sets the next time that
            // many days ahead, e.g. WEEK gives now plus 7 days.
            if (days == null) stop() else setNext(now + TimeUnit.DAYS.toMillis(days))
        }

    /** A donation completed; prompts are no longer needed. */
    suspend fun onDonated() = withContext(Dispatchers.IO) { stop() }

    private fun stop() {
        preferencesManager.saveBoolean("support_prompt_stopped", true)
    }

    private fun setNext(at: Long) {
        preferencesManager.saveLong("support_prompt_next_at", at)
    }

    private fun installedAt(now: Long): Long {
        val lastUpdate = runCatching {
            @Suppress("DEPRECATION")
            context.packageManager.getPackageInfo(context.packageName, 0).lastUpdateTime
        }.getOrNull() ?: 0L
        // A last-update time of 0, or one later than now, falls back to now.
        return lastUpdate.takeIf { it in 1..now } ?: now
    }

    private companion object {
        val FIRST_DELAY_MS: Long = TimeUnit.DAYS.toMillis(2)
        val DEFAULT_INTERVAL_MS: Long = TimeUnit.DAYS.toMillis(30)
        val MAX_AHEAD_MS: Long = TimeUnit.DAYS.toMillis(75)
    }
}
