/*
 * Handles the result broadcast of a PackageInstaller uninstall request. It starts the system
 * confirmation when the user must approve, and logs success or cancellation. It falls back to
 * RemovalUninstaller.openSystemUninstallScreen when the confirmation cannot be shown or the
 * uninstall ends with any other status.
 */
package com.miratra.mdm.removal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import com.miratra.mdm.utils.log.Log

class RemovalUninstallResultReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != "com.miratra.mdm.removal.UNINSTALL_RESULT") return

        // A missing status extra defaults to Int.MIN_VALUE, which matches no known status and so
        // takes the fallback branch.
        val status = intent.getIntExtra(
            PackageInstaller.EXTRA_STATUS,
            Int.MIN_VALUE,
        )
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            val confirmation = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
            if (confirmation == null) {
                Log.w(LOG_TAG, "Uninstall confirmation intent was missing")
                return
            }
            // A receiver's context is not an activity, so the confirmation needs
            // FLAG_ACTIVITY_NEW_TASK to start.
            confirmation.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            runCatching { context.startActivity(confirmation) }
                .onSuccess { Log.i(LOG_TAG, "uninstall_confirmation_shown") }
                .onFailure { error ->
                    Log.e(LOG_TAG, "Could not show the uninstall confirmation", error)
                    RemovalUninstaller.openSystemUninstallScreen(context)
                }
            return
        }
        when (status) {
            PackageInstaller.STATUS_SUCCESS -> {
                Log.i(LOG_TAG, "uninstall_completed")
            }
            // A cancellation by the user is only logged and does not reopen the uninstall screen.
            PackageInstaller.STATUS_FAILURE_ABORTED -> {
                Log.i(LOG_TAG, "uninstall_cancelled_by_user")
            }
            else -> {
                Log.w(LOG_TAG, "uninstall_not_completed status=$status")
                RemovalUninstaller.openSystemUninstallScreen(context)
            }
        }
    }

    private companion object {
        const val LOG_TAG = "RemovalUninstaller"
    }
}
