/*
 * Runs a periodic background job that reads installed-app status from the repository and turns
 * each pending update into a "package:versionCode" key. When any key has not been announced
 * before, it posts one notification. The companion object enqueues or cancels the unique periodic
 * work and holds the notification helpers that doWork calls after its checks. The announced keys
 * are kept in preferences. They are rewritten only after a successful post and cleared when no
 * updates remain, so a newer version of the same app notifies again.
 */
package com.miratra.mdm.ministore.background

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.admin.DevicePolicyManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.miratra.mdm.R
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.utils.FileLogger
import dagger.hilt.android.EntryPointAccessors
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

/**
 * Periodically checks for app updates while the app is in the background and
 * posts a notification when a managed installed app has a newer version.
 *
 * Condition chain:
 *   1. Feature check: is background app update checking enabled?
 *   2. Update policy: are updates enabled in general?
 *   3. Enrollment: is the app the device owner?
 *   4. Update check: are there available updates?
 *   5. Dedup: were these updates already announced?
 *   6. Notification: if new updates, ensure POST_NOTIFICATIONS and post.
 */
class AppUpdateNotifyWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    /**
     * The worker takes no injected arguments, so its dependencies come from the singleton
     * component through the entry point.
     */
    override suspend fun doWork(): Result {
        val entryPoint = EntryPointAccessors.fromApplication(
            applicationContext,
            AppUpdateNotifyEntryPoint::class.java
        )
        val preferences = entryPoint.preferencesManager()

        // When the feature is off, any notification still showing is removed and success is
        // returned so no retry happens; the periodic schedule itself stays enqueued.
        if (!preferences.loadBoolean("app_update_notify_enabled", false)) {
            cancel(applicationContext)
            return Result.success()
        }

        if (preferences.loadBoolean("update_pref_disable_all_updates", false)) {
            cancel(applicationContext)
            return Result.success()
        }

        // Without a DevicePolicyManager the check cannot run; success keeps the normal periodic
        // cadence instead of triggering backoff.
        val dpm = applicationContext.getSystemService(DevicePolicyManager::class.java)
            ?: return Result.success()

        // Any exception from the device-owner query is treated as not managed.
        val isManaged = runCatching {
            dpm.isDeviceOwnerApp(applicationContext.packageName)
        }.getOrDefault(false)
        if (!isManaged) return Result.success()

        // Cancellation is rethrown so the worker's coroutine cancellation propagates. Other
        // failures are logged by class name only and retried while runAttemptCount is 0 or 1; the
        // third attempt (count 2) returns success and waits for the next period.
        val overview = runCatching {
            entryPoint.miniStoreRepository().loadInstalledApps()
        }.getOrElse {
            if (it is CancellationException) throw it
            FileLogger.log(TAG, "Background update check failed: ${it.javaClass.simpleName}")
            return if (runAttemptCount < MAX_RETRY_ATTEMPTS) Result.retry() else Result.success()
        }

        // A newer versionCode for the same package yields a different key, e.g. "com.example:42"
        // versus "com.example:43", so it counts as new; the self-update is keyed the same way as
        // the managed apps.
        val currentOffers = buildSet {
            overview.apps.forEach { status ->
                val update = status.update ?: return@forEach
                add("${status.packageName}:${update.versionCode}")
            }
            overview.selfUpdate?.let { self ->
                self.update?.let { add("${self.packageName}:${it.versionCode}") }
            }
        }
        val currentCount = currentOffers.size

        val announced = preferences.loadStringSet(
            KEY_ANNOUNCED_OFFERS,
            emptySet()
        ).toSet()
        // This count is only logged; the decision below uses the set difference itself.
        val newOffersCount = (currentOffers - announced).size
        FileLogger.log(
            TAG,
            "Background update check: $currentCount update(s) available, $newOffersCount new"
        )

        // Clearing the announced set here means that if the same versions reappear later, they are
        // announced again, and the now stale notification is removed.
        if (currentCount == 0) {
            preferences.saveStringSet(
                KEY_ANNOUNCED_OFFERS,
                emptySet()
            )
            cancel(applicationContext)
            return Result.success()
        }
        // The run is skipped only when every current key was already announced. For example, with
        // announced {a:1, b:2}, current {a:1} is skipped, while current {a:1, c:5} posts a notice
        // whose text counts all 2 updates, not just the new one.
        if (currentOffers.subtract(announced).isEmpty()) return Result.success()

        // The grant is attempted on every posting run, and posting goes ahead even if the grant
        // fails.
        grantNotificationPermission(applicationContext, dpm)
        val posted = show(applicationContext, currentCount)
        // The set is saved only after a successful post, so a failed post is tried again next
        // period. Saving the whole current set also drops keys for updates no longer offered.
        if (posted) {
            preferences.saveStringSet(
                KEY_ANNOUNCED_OFFERS,
                currentOffers
            )
        }
        return Result.success()
    }

    private fun grantNotificationPermission(context: Context, dpm: DevicePolicyManager) {
        // POST_NOTIFICATIONS is a runtime permission only from Android 13, where the device owner
        // can grant it to its own package.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        val error = runCatching {
            dpm.setPermissionGrantState(
                MiraTraDeviceAdminReceiver.getComponentName(context),
                context.packageName,
                Manifest.permission.POST_NOTIFICATIONS,
                DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED
            )
        }.exceptionOrNull()
        if (error != null) {
            FileLogger.log(TAG, "Unable to grant the notification permission: ${error.message}")
        }
    }

    companion object {
        private const val TAG = "AppUpdateNotify"
        private const val CHANNEL_ID = "AppUpdatesAvailableChannel"
        /**
         * A fixed ID makes each post replace the previous notification instead of stacking; it is
         * also the PendingIntent request code.
         */
        private const val NOTIFICATION_ID = 1006
        /**
         * With a 12-hour period and 3-hour flex, each run may happen within the last 3 hours of
         * its window, i.e. between hours 9 and 12.
         */
        private const val REPEAT_HOURS = 12L
        private const val FLEX_HOURS = 3L
        /**
         * Exponential backoff from 30 minutes gives roughly 30 and then 60 minutes before the two
         * retries.
         */
        private const val RETRY_BACKOFF_MINUTES = 30L
        private const val MAX_RETRY_ATTEMPTS = 2

        private const val PERIODIC_WORK_NAME = "app_update_notify_periodic"
        private const val WORK_TAG = "app_update_notify"

        private const val KEY_ANNOUNCED_OFFERS = "app_update_notify_announced_offers"

        fun schedule(context: Context) {
            // KEEP leaves an already enqueued job and its timing untouched, so repeated calls
            // don't reset the schedule. The initial delay means the first check comes one period
            // after enabling, not at once. Scheduling errors are logged rather than thrown.
            runCatching {
                val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .setRequiresBatteryNotLow(true)
                    .build()
                val request = PeriodicWorkRequestBuilder<AppUpdateNotifyWorker>(
                    REPEAT_HOURS, TimeUnit.HOURS,
                    FLEX_HOURS, TimeUnit.HOURS
                )
                    .setConstraints(constraints)
                    .setInitialDelay(REPEAT_HOURS, TimeUnit.HOURS)
                    .setBackoffCriteria(
                        BackoffPolicy.EXPONENTIAL, RETRY_BACKOFF_MINUTES, TimeUnit.MINUTES
                    )
                    .addTag(WORK_TAG)
                    .build()
                WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                    PERIODIC_WORK_NAME,
                    ExistingPeriodicWorkPolicy.KEEP,
                    request
                )
            }.onFailure {
                FileLogger.log(TAG, "Could not schedule the background update check: ${it.message}")
            }
        }

        fun syncSchedule(context: Context, enabled: Boolean) {
            if (enabled) {
                schedule(context)
            } else {
                cancelSchedule(context)
            }
        }

        /**
         * WorkManager errors are ignored here, and the visible notification is removed as well.
         */
        fun cancelSchedule(context: Context) {
            runCatching {
                WorkManager.getInstance(context).cancelUniqueWork(PERIODIC_WORK_NAME)
            }
            cancel(context)
        }

        /**
         * Returns whether the notification was posted, which decides whether doWork records the
         * keys as announced. It returns false when there is no notification service or no launch
         * intent.
         */
        private fun show(context: Context, count: Int): Boolean {
            val manager = context.getSystemService(NotificationManager::class.java)
                ?: return false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    CHANNEL_ID,
                    context.getString(R.string.app_updates_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT
                ).apply {
                    description = context.getString(R.string.app_updates_channel_description)
                }
                // Creating a channel whose ID already exists does not duplicate it, so this runs
                // on every post.
                manager.createNotificationChannel(channel)
            }
            val launchIntent = context.packageManager
                .getLaunchIntentForPackage(context.packageName)
                ?: return false
            // FLAG_UPDATE_CURRENT refreshes an existing PendingIntent with the same request code
            // instead of keeping the old intent.
            val pendingIntent = PendingIntent.getActivity(
                context,
                NOTIFICATION_ID,
                launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            // The count both picks the plural form and fills the format argument.
            val text = context.resources.getQuantityString(
                R.plurals.app_updates_notification_text,
                count,
                count
            )
            val notification = NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(context.getString(R.string.app_updates_notification_title))
                .setContentText(text)
                .setStyle(NotificationCompat.BigTextStyle().bigText(text))
                .setSmallIcon(R.drawable.ic_firewall_shield)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .build()
            // Any exception from notify, such as a missing permission, is logged and reported as
            // false.
            return runCatching {
                NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification)
                true
            }.getOrElse {
                FileLogger.log(TAG, "Unable to post the update notification: ${it.message}")
                false
            }
        }

        private fun cancel(context: Context) {
            runCatching {
                NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID)
            }
        }
    }
}
