/*
 * Keeps one ongoing notification on screen while firewall capture runs for a named app, and
 * removes it again. show sets up the channel, builds a tap action that opens this app's own launch
 * screen, and posts under a fixed id; cancel removes whatever that id currently shows. Posting or
 * clearing errors are logged, not thrown, so callers never fail on them.
 */
package com.miratra.mdm.firewall.data

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.miratra.mdm.R
import com.miratra.mdm.utils.FileLogger

object FirewallCaptureNotification {
    private const val CHANNEL_ID = "FirewallCaptureChannel"
    private const val NOTIFICATION_ID = 1004
    private const val TAG = "FirewallCapture"

    fun show(context: Context, appLabel: String) {
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        // Notification channels exist only from API 26; re-creating an existing channel is
        // accepted, so each call may repeat this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ID,
                    context.getString(R.string.firewall_capture_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT
                ).apply {
                    description = context.getString(R.string.firewall_capture_channel_description)
                }
            )
        }
        // If the package has no launch activity, nothing is posted at all.
        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        // The notification id doubles as request code, so repeated calls reuse and update one
        // pending intent; FLAG_IMMUTABLE is required when targeting API 31 and later.
        val openIntent = PendingIntent.getActivity(
            context,
            NOTIFICATION_ID,
            launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setContentTitle(context.getString(R.string.firewall_capture_notification_title))
            .setContentText(context.getString(R.string.firewall_capture_notification_content, appLabel))
            .setStyle(
                NotificationCompat.BigTextStyle().bigText(
                    context.getString(R.string.firewall_capture_notification_long, appLabel)
                )
            )
            .setSmallIcon(R.drawable.ic_firewall_shield)
            .setContentIntent(openIntent)
            .setOngoing(true)
            .build()
        runCatching {
            NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification)
        }.onFailure { error ->
            FileLogger.log(TAG, "Unable to post the capture notification: ${error.message}")
        }
    }

    fun cancel(context: Context) {
        // Cancelling when nothing was posted is harmless.
        runCatching { NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID) }
            .onFailure { error ->
                FileLogger.log(TAG, "Unable to clear the capture notification: ${error.message}")
            }
    }
}
