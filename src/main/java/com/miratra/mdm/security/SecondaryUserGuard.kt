package com.miratra.mdm.security

import android.app.ActivityManager
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.os.UserHandle
import android.os.UserManager
import android.provider.Settings
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.utils.FileLogger

/**
 * Keeps additional users and profiles from being created on the device while
 * the app is device owner, and removes secondary users that already exist.
 * Users that cannot be removed are left, and the device is switched back to
 * the main user where possible.
 */
object SecondaryUserGuard {

    /**
     * Tag used for every log line written by this guard.
     */
    private const val TAG = "SecondaryUserGuard"

    private const val PREFS_NAME = "secure_guard_prefs"

    const val FEATURE_ID = "block_add_user"

    /** Restriction against adding a clone profile, applied from API 34. */
    private const val DISALLOW_ADD_CLONE_PROFILE = "no_add_clone_profile"

    /** Restriction against adding a private profile, applied from API 35. */
    private const val DISALLOW_ADD_PRIVATE_PROFILE = "no_add_private_profile"

    /**
     * Marks that the default has been applied, so it is written only once and
     * a later change in the settings is kept.
     */
    private const val DEFAULT_ON_MIGRATION_KEY = "block_add_user_default_on_v1"

    /** Secure setting that is 1 once the initial device setup has finished. */
    private const val USER_SETUP_COMPLETE = "user_setup_complete"

    /** Dividing a process uid by this value gives the id of its user. */
    private const val PER_USER_RANGE = 100_000

    private val defaultLock = Any()

    /**
     * Switches the block on by default, but only once in the app's lifetime.
     * After that, the value in the shared preferences is authoritative.
     */
    fun ensureDefault(context: Context) {
        val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Fast path without the lock. The key is checked again inside the lock because another
        // thread may have written it after this read.
        if (prefs.getBoolean(DEFAULT_ON_MIGRATION_KEY, false)) return

        synchronized(defaultLock) {
            if (prefs.getBoolean(DEFAULT_ON_MIGRATION_KEY, false)) return
            // Both keys go in one edit, so the block value and the marker are stored together.
            // apply() updates the in-memory values at once, so the second check in another thread
            // already sees the marker.
            prefs
                .edit()
                .putBoolean(FEATURE_ID, true)
                .putBoolean(DEFAULT_ON_MIGRATION_KEY, true)
                .apply()
            FileLogger.log(TAG, "Block on extra users turned on by default.")
        }
    }

    fun isEnabled(context: Context): Boolean {
        ensureDefault(context)
        return context.applicationContext
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean(FEATURE_ID, true)
    }

    /** Applies the block if the feature is enabled. */
    fun enforce(context: Context) {
        val app = context.applicationContext
        if (!isEnabled(app)) return
        applyBlock(app)
    }

    fun applyBlock(context: Context) {
        val app = context.applicationContext
        val dpm = app.getSystemService(DevicePolicyManager::class.java) ?: return
        if (!dpm.isDeviceOwnerApp(app.packageName)) return

        // Nothing is restricted or removed until setup has finished. A later call has to apply the
        // block.
        if (!isUserSetupComplete(app)) {
            FileLogger.log(TAG, "Device setup is still running; block deferred.")
            return
        }

        val admin = MiraTraDeviceAdminReceiver.getComponentName(app)
        addRestriction(dpm, admin, UserManager.DISALLOW_ADD_USER)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            addRestriction(dpm, admin, UserManager.DISALLOW_ADD_MANAGED_PROFILE)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            addRestriction(dpm, admin, DISALLOW_ADD_CLONE_PROFILE)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            addRestriction(dpm, admin, DISALLOW_ADD_PRIVATE_PROFILE)
        }
        // Listing secondary users and the switch restriction need API 28. Below it, only the add
        // restrictions above are applied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return

        val leftOver = removeSecondaryUsers(dpm, admin)
        // A failed listing also gives 0, so switching is blocked in that case too.
        if (leftOver == 0) {
            // No secondary user is left, so switching users can be blocked.
            addRestriction(dpm, admin, UserManager.DISALLOW_USER_SWITCH)
            return
        }
        returnToMainUser(app, dpm, admin, leftOver)
    }

    /** Lifts the restrictions set by [applyBlock]. */
    fun release(context: Context) {
        val app = context.applicationContext
        val dpm = app.getSystemService(DevicePolicyManager::class.java) ?: return
        if (!dpm.isDeviceOwnerApp(app.packageName)) return

        val admin = MiraTraDeviceAdminReceiver.getComponentName(app)
        clearRestriction(dpm, admin, UserManager.DISALLOW_ADD_USER)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            clearRestriction(dpm, admin, UserManager.DISALLOW_ADD_MANAGED_PROFILE)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            clearRestriction(dpm, admin, DISALLOW_ADD_CLONE_PROFILE)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            clearRestriction(dpm, admin, DISALLOW_ADD_PRIVATE_PROFILE)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            clearRestriction(dpm, admin, UserManager.DISALLOW_USER_SWITCH)
        }
    }

    /**
     * Reaction to a freshly created user:
     *  - Block on: remove the new user again and re-apply the block.
     *  - Block off: keep the user.
     */
    fun onUserAdded(context: Context, newUser: UserHandle) {
        val app = context.applicationContext
        val dpm = app.getSystemService(DevicePolicyManager::class.java) ?: return
        if (!dpm.isDeviceOwnerApp(app.packageName)) return
        // The user this app runs in is never removed.
        if (newUser == android.os.Process.myUserHandle()) return

        if (!isEnabled(app)) {
            FileLogger.log(TAG, "New user reported; block is off, user kept.")
            return
        }

        val admin = MiraTraDeviceAdminReceiver.getComponentName(app)
        // Read before the removal, and used only in the log line.
        val wasBlocked = isRestrictionSet(dpm, admin, UserManager.DISALLOW_ADD_USER)
        // A thrown exception counts as not removed.
        val removed = runCatching { dpm.removeUser(admin, newUser) }.getOrDefault(false)

        FileLogger.log(
            TAG,
            "New user reported; restrictionWasSet=$wasBlocked, removed=$removed, " +
                "sdk=${Build.VERSION.SDK_INT}.",
        )

        // Re-applying also sweeps any other secondary users and sets the switch restriction again.
        applyBlock(app)
    }

    /**
     * Removes all secondary users and returns how many could not be removed.
     */
    private fun removeSecondaryUsers(dpm: DevicePolicyManager, admin: ComponentName): Int {
        val myUser = android.os.Process.myUserHandle()
        val found = runCatching { dpm.getSecondaryUsers(admin) }
            .onFailure { error ->
                FileLogger.log(
                    TAG,
                    "Listing secondary users failed: ${error::class.java.simpleName}",
                )
            }
            .getOrNull()
            ?: return 0
        var stillThere = 0
        for (userId in found) {
            // Skips the user this app runs in, so it is neither removed nor counted as left over.
            if (userId == myUser) continue
            val removed = runCatching { dpm.removeUser(admin, userId) }
                .onFailure { error ->
                    FileLogger.log(
                        TAG,
                        "Removing a secondary user failed: ${error::class.java.simpleName}",
                    )
                }
                .getOrDefault(false)
            if (!removed) {
                stillThere++
            }
            FileLogger.log(TAG, "Secondary user found; removed=$removed.")
        }
        return stillThere
    }

    /**
     * Users remain that could not be removed: stay blocked while on the main
     * user, otherwise allow switching and request a switch back to it.
     */
    private fun returnToMainUser(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName,
        leftOver: Int,
    ) {
        // Compared with true, so an unknown foreground state (null) takes the switch-back path.
        if (isOwnUserInForeground(context) == true) {
            addRestriction(dpm, admin, UserManager.DISALLOW_USER_SWITCH)
            FileLogger.log(TAG, "$leftOver secondary user(s) could not be removed while on the main user.")
            return
        }
        clearRestriction(dpm, admin, UserManager.DISALLOW_USER_SWITCH)
        // A null target asks for a switch back to the main user.
        val switched = runCatching { dpm.switchUser(admin, null) }
            .onFailure { error ->
                FileLogger.log(
                    TAG,
                    "Switching back to the main user failed: ${error::class.java.simpleName}",
                )
            }
            .getOrDefault(false)
        FileLogger.log(
            TAG,
            "$leftOver secondary user(s) still present; switch to main user requested=$switched.",
        )
    }

    private fun isOwnUserInForeground(context: Context): Boolean? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            runCatching { context.getSystemService(UserManager::class.java)?.isUserForeground() }.getOrNull()
        } else {
            runCatching {
                // Reads the current foreground user through reflection. Any failure, including a
                // missing method, gives null.
                val current = ActivityManager::class.java.getMethod("getCurrentUser").invoke(null) as Int
                // A uid divided by PER_USER_RANGE gives its user id, for example 1010123 / 100000
                // = 10.
                current == android.os.Process.myUid() / PER_USER_RANGE
            }.getOrNull()
        }

    /** Reads the restriction from the DPM itself so the status is always live. */
    private fun isRestrictionSet(
        dpm: DevicePolicyManager,
        admin: ComponentName,
        key: String,
    ): Boolean {
        // Restrictions cannot be read below API 24, so this reports false there and addRestriction
        // always calls add.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return false
        return runCatching { dpm.getUserRestrictions(admin).getBoolean(key, false) }.getOrDefault(false)
    }

    private fun addRestriction(dpm: DevicePolicyManager, admin: ComponentName, key: String) {
        runCatching {
            // This return leaves addRestriction itself, which skips the add and the log when the
            // restriction is already set.
            if (isRestrictionSet(dpm, admin, key)) return
            dpm.addUserRestriction(admin, key)
            FileLogger.log(TAG, "Restriction $key applied.")
        }.onFailure { error ->
            FileLogger.log(TAG, "Restriction $key failed: ${error::class.java.simpleName}")
        }
    }

    private fun clearRestriction(dpm: DevicePolicyManager, admin: ComponentName, key: String) {
        runCatching {
            // The state can only be checked from API 24. Below that, the clear call is always
            // made.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                !isRestrictionSet(dpm, admin, key)
            ) {
                return
            }
            dpm.clearUserRestriction(admin, key)
            FileLogger.log(TAG, "Restriction $key cleared.")
        }.onFailure { error ->
            FileLogger.log(TAG, "Clearing restriction $key failed: ${error::class.java.simpleName}")
        }
    }

    /**
     * While the initial setup is still running this value is 0; the block is
     * deferred until then. Read failures count as complete.
     */
    private fun isUserSetupComplete(context: Context): Boolean =
        runCatching {
            // A missing setting counts as complete. A thrown exception also gives true.
            Settings.Secure.getInt(context.contentResolver, USER_SETUP_COMPLETE, 1) == 1
        }.getOrDefault(true)
}
