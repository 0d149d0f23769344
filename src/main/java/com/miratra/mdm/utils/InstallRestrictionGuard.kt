package com.miratra.mdm.utils

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.os.UserManager
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.R

/**
 * Lets this app's own install session through the install restrictions this admin set: they are
 * cleared for the block and added back afterwards. A restriction set by anyone else is left alone
 * and refuses the install.
 */
object InstallRestrictionGuard {

    private const val TAG = "InstallRestrictionGuard"

    private val INSTALL_RESTRICTIONS = buildList {
        add(UserManager.DISALLOW_INSTALL_APPS)
        add(UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            add(UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES_GLOBALLY)
        }
    }

    /**
     * Runs [block] with the install restrictions lifted, restoring each one that was lifted.
     *
     * @throws InstallRestrictionException when ownership of an active restriction can't be read,
     *   when another admin set one, or when one can't be lifted or restored.
     */
    fun <T> withInstallAllowed(context: Context, block: () -> T): T {
        val userManager = context.getSystemService(UserManager::class.java)
        val active = INSTALL_RESTRICTIONS.filter { userManager?.hasUserRestriction(it) == true }
        if (active.isEmpty()) return block()

        val dpm = context.getSystemService(DevicePolicyManager::class.java)
        val admin = MiraTraDeviceAdminReceiver.getComponentName(context)
        // Reading this admin's own restrictions needs API 24 and device or profile owner.
        val ours = runCatching {
            check(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            dpm!!.getUserRestrictions(admin)
        }.getOrElse { fail(context, R.string.error_install_restriction_check_failed, it) }
        val external = active.filterNot { ours.getBoolean(it, false) }
        if (external.isNotEmpty()) {
            FileLogger.log(TAG, "Install restricted by another admin: $external")
            fail(context, R.string.error_install_restriction_external)
        }

        val lifted = mutableListOf<String>()
        val liftError = runCatching {
            for (restriction in active) {
                dpm!!.clearUserRestriction(admin, restriction)
                lifted += restriction
            }
            // Confirm rather than trust the calls.
            check(active.none { userManager!!.hasUserRestriction(it) })
        }.exceptionOrNull()
        if (liftError != null) {
            restore(context, dpm!!, admin, lifted)
            fail(context, R.string.error_install_restriction_lift_failed, liftError)
        }
        FileLogger.log(TAG, "Lifted $lifted for a manual install.")
        try {
            return block()
        } finally {
            restore(context, dpm!!, admin, lifted)
        }
    }

    private fun restore(context: Context, dpm: DevicePolicyManager, admin: ComponentName, lifted: List<String>) {
        val failed = lifted.filter { restriction ->
            runCatching { dpm.addUserRestriction(admin, restriction) }.isFailure
        }
        if (failed.isNotEmpty()) {
            FileLogger.log(TAG, "FAILED to restore $failed after a manual install.")
            fail(context, R.string.error_install_restriction_restore_failed)
        }
    }

    private fun fail(context: Context, messageRes: Int, cause: Throwable? = null): Nothing =
        throw InstallRestrictionException(context.getString(messageRes), cause)
}
