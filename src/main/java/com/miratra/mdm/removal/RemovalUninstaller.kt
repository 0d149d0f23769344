package com.miratra.mdm.removal

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.miratra.mdm.utils.log.Log

/** Platform helpers for uninstalling this app. */
object RemovalUninstaller {
    const val ACTION_UNINSTALL_RESULT = "com.miratra.mdm.removal.UNINSTALL_RESULT"

    private const val REQUEST_CODE = 21063
    private const val LOG_TAG = "RemovalUninstaller"

    /**
     * Asks the package installer to uninstall this app, with the result sent as
     * [ACTION_UNINSTALL_RESULT]. Falls back to the system uninstall screen on failure.
     */
    fun requestSelfUninstall(context: Context): Boolean {
        return try {
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or
                // From Android 12 a mutability flag is required, and the installer must be able to
                // add its status extras, so the intent is mutable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PendingIntent.FLAG_MUTABLE
                } else {
                    0
                }
            // The package restriction delivers the result broadcast only to this app.
            val intent = Intent(ACTION_UNINSTALL_RESULT).setPackage(context.packageName)
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                REQUEST_CODE,
                intent,
                flags
            )
            // The outcome arrives later as a broadcast, so true means only that the request was
            // accepted.
            context.packageManager.packageInstaller.uninstall(
                context.packageName,
                pendingIntent.intentSender
            )
            Log.i(LOG_TAG, "uninstall_requested")
            true
        } catch (e: Throwable) {
            Log.e(LOG_TAG, "Could not request self-uninstall", e)
            // If the request fails, the result of the fallback screen is returned instead.
            openSystemUninstallScreen(context)
        }
    }

    /**
     * Opens the system screen that asks the user to uninstall this app.
     */
    fun openSystemUninstallScreen(context: Context): Boolean {
        return try {
            // NEW_TASK is needed because the context may not be an Activity.
            val intent = Intent(
                Intent.ACTION_UNINSTALL_PACKAGE,
                Uri.parse("package:${context.packageName}")
            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            Log.i(LOG_TAG, "uninstall_screen_opened")
            true
        } catch (e: Throwable) {
            Log.e(LOG_TAG, "Could not open the system uninstall screen", e)
            false
        }
    }
}
