/*
 * Builds and posts, or removes, a single ongoing notification under a fixed ID saying that the
 * WhatsApp screen block is not in effect. WhatsAppScreenGuard.evaluate calls show whenever a
 * problem exists and cancel when the problem is NONE, so repeated evaluations re-post the same
 * notification in place. The title, reason, consequence text and tap target are each chosen from
 * the problem and from whether WhatsApp was suspended.
 */
package com.miratra.mdm.features.whatsapp

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.miratra.mdm.R
import com.miratra.mdm.utils.FileLogger

/**
 * Ongoing notification saying that the WhatsApp screen block is not in effect, why, and
 * whether WhatsApp was suspended because of it.
 */
object WhatsAppScreenGuardNotification {

    private const val TAG = "WhatsAppScreenGuard"
    private const val CHANNEL_ID = "WhatsAppScreenBlockChannel"
    private const val NOTIFICATION_ID = 1006

    fun show(context: Context, problem: WhatsAppScreenGuard.Problem, suspended: Boolean) {
        val nm = context.getSystemService(NotificationManager::class.java) ?: return
        // Running this before every post is harmless, because creating a channel that already
        // exists only updates its name and description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ID,
                    context.getString(R.string.whatsapp_screen_block_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT,
                ).apply { description = context.getString(R.string.whatsapp_screen_block_channel_description) }
            )
        }

        val title = context.getString(
            if (suspended) R.string.whatsapp_screen_block_notification_title_suspended
            else R.string.whatsapp_screen_block_notification_title_open
        )
        // The else branch covers UNRECOGNIZED and any other value, including NONE, which evaluate
        // never passes here.
        val reason = context.getString(
            when (problem) {
                WhatsAppScreenGuard.Problem.SERVICE_OFF ->
                    R.string.whatsapp_screen_block_reason_service_off
                else -> R.string.whatsapp_screen_block_reason_unrecognized
            }
        )
        val consequence = context.getString(
            when {
                // Not being suspended wins over the problem: SERVICE_OFF with suspended false
                // still gets the "open" consequence.
                !suspended -> R.string.whatsapp_screen_block_consequence_open
                problem == WhatsAppScreenGuard.Problem.SERVICE_OFF ->
                    R.string.whatsapp_screen_block_consequence_suspended_service_off
                else -> R.string.whatsapp_screen_block_consequence_suspended_unrecognized
            }
        )

        // Point at the part the reader can fix: the Accessibility list when the service is
        // off, the app itself otherwise.
        val intent = when (problem) {
            // The launch intent for this app can be null, in which case the return below skips
            // posting entirely.
            WhatsAppScreenGuard.Problem.SERVICE_OFF ->
                Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            else -> context.packageManager.getLaunchIntentForPackage(context.packageName)
        }
        // Without an intent to open, nothing is posted.
        if (intent == null) return
        val pending = PendingIntent.getActivity(
            context,
            NOTIFICATION_ID,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        // With a fixed ID and setOnlyAlertOnce, re-posting on each evaluation updates the text
        // silently after the first alert; setOngoing keeps it from being swiped away.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setContentTitle(title)
            .setContentText(reason)
            // BigText shows both sentences, so the reason and its consequence can be read
            // from the notification shade.
            .setStyle(NotificationCompat.BigTextStyle().bigText("$reason $consequence"))
            .setSmallIcon(R.drawable.ic_whatsapp_status_off)
            .setContentIntent(pending)
            .setOnlyAlertOnce(true)
            .setOngoing(true)
            .build()

        // Failures are only logged by exception class name and never reach evaluate.
        runCatching { NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification) }
            .onFailure { FileLogger.log(TAG, "Unable to post the block notification: ${it.javaClass.simpleName}") }
    }

    /**
     * Failures here are swallowed silently, and cancelling when nothing is posted does nothing.
     */
    fun cancel(context: Context) {
        runCatching { NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID) }
    }
}
