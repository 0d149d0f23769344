package com.miratra.mdm.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.widget.Toast
import androidx.core.content.IntentCompat
import com.miratra.mdm.R
import com.miratra.mdm.utils.log.Log

/**
 * Receives the status of an install session that ManualPackageInstaller committed: shows the
 * confirmation the system asks for, and tells the user how the install ended.
 */
class InstallReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // A missing status counts as a failure.
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
        val packageName = intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME)
        when (status) {
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                val confirmation = IntentCompat.getParcelableExtra(intent, Intent.EXTRA_INTENT, Intent::class.java)
                // Starting an activity from a receiver needs FLAG_ACTIVITY_NEW_TASK.
                runCatching { context.startActivity(confirmation!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
                    .onFailure {
                        Log.e(TAG, "could not show the install confirmation for $packageName", it)
                        toast(context, R.string.install_failure_user_action)
                    }
            }
            PackageInstaller.STATUS_SUCCESS -> {
                Log.i(TAG, "installed $packageName")
                // An update of an installed app finishes silently.
                if (intent.getBooleanExtra(EXTRA_IS_NEW_INSTALL, false)) {
                    toast(context, R.string.install_toast_new_app_success)
                }
            }
            else -> {
                Log.w(TAG, "install of $packageName failed: status $status ${intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)}")
                toast(context, failureMessage(status))
            }
        }
    }

    private fun failureMessage(status: Int): Int = when (status) {
        PackageInstaller.STATUS_FAILURE_ABORTED -> R.string.install_failure_aborted
        PackageInstaller.STATUS_FAILURE_BLOCKED -> R.string.install_failure_blocked
        PackageInstaller.STATUS_FAILURE_CONFLICT -> R.string.install_failure_conflict
        PackageInstaller.STATUS_FAILURE_INCOMPATIBLE -> R.string.install_failure_incompatible
        PackageInstaller.STATUS_FAILURE_INVALID -> R.string.install_failure_invalid
        PackageInstaller.STATUS_FAILURE_STORAGE -> R.string.install_failure_storage
        // Added in API 34; the constant is inlined, so older devices simply never send it.
        PackageInstaller.STATUS_FAILURE_TIMEOUT -> R.string.install_failure_timeout
        else -> R.string.error_installing_update
    }

    private fun toast(context: Context, messageRes: Int) {
        Toast.makeText(context, messageRes, Toast.LENGTH_LONG).show()
    }

    private companion object {
        const val TAG = "InstallReceiver"
        const val EXTRA_IS_NEW_INSTALL = "manual_is_new_install"
    }
}
