/*
 * Keeps the device-owner persistent preferred activities in line with three stored settings: a
 * home target, whether the kiosk also takes VIEW intents, and whether video VIEW intents go to a
 * blocker screen. Each public setter writes to the private "secure_guard_prefs" store and then
 * calls reapply. reapply clears this package's mappings and rebuilds them from the store, so the
 * stored values decide the end state rather than the order of the calls. Mappings for an external
 * home package are cleared separately, before the stored target is overwritten.
 * videoViewsResolveToBlocker checks the result through the package manager.
 */
package com.miratra.mdm.policy

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.PatternMatcher
import com.miratra.mdm.kiosk.ui.KioskActivity
import com.miratra.mdm.ui.blocked.VideoBlockedActivity
import com.miratra.mdm.utils.FileLogger

object PersistentPreferredActivityCoordinator {

    private const val TAG = "PreferredActivities"
    /**
     * Shared by videoFilter and the resolution probe, so what is registered and what is checked
     * use the same schemes.
     */
    private val VIDEO_SCHEMES = listOf("content", "file")
    private val VIDEO_MIME_TYPES = listOf("video/*")

    private const val KEY_HOME_TARGET = "preferred_home_target"
    private const val KEY_ABSORB_ALL_VIEWS = "preferred_absorb_all_views"
    private const val KEY_BLOCK_VIDEO_VIEWS = "preferred_block_video_views"
    private const val HOME_TARGET_KIOSK = "KIOSK"
    /**
     * The stored home target is either "KIOSK" or this prefix plus a package name, e.g.
     * "PKG:com.example.launcher". No value, or any other value, adds no home mapping in reapply.
     */
    private const val HOME_TARGET_PACKAGE_PREFIX = "PKG:"

    private fun android.content.Context.prefs() =
        getSharedPreferences("secure_guard_prefs", android.content.Context.MODE_PRIVATE)

    fun setKioskHome(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName,
        absorbAllViews: Boolean
    ) {
        // Must run while the old target is still stored. If it ran after the write below, it would
        // read "KIOSK" and leave the previous external package's home mapping registered.
        clearStoredExternalHome(context, dpm, admin)
        context.prefs().edit()
            .putString(KEY_HOME_TARGET, HOME_TARGET_KIOSK)
            .putBoolean(KEY_ABSORB_ALL_VIEWS, absorbAllViews)
            .apply()
        reapply(context, dpm, admin)
    }

    fun setExternalHome(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName,
        packageName: String
    ) {
        clearStoredExternalHome(context, dpm, admin)
        // The absorb flag is reset because reapply and isAbsorbingAllViews only honour it together
        // with the kiosk target.
        context.prefs().edit()
            .putString(KEY_HOME_TARGET, "$HOME_TARGET_PACKAGE_PREFIX$packageName")
            .putBoolean(KEY_ABSORB_ALL_VIEWS, false)
            .apply()
        reapply(context, dpm, admin)
    }

    fun clearHome(context: Context, dpm: DevicePolicyManager, admin: ComponentName) {
        clearStoredExternalHome(context, dpm, admin)
        context.prefs().edit()
            .remove(KEY_HOME_TARGET)
            .putBoolean(KEY_ABSORB_ALL_VIEWS, false)
            .apply()
        reapply(context, dpm, admin)
    }

    fun setVideoViewsBlocked(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName,
        blocked: Boolean
    ) {
        // Stored apart from the home target, so the blocking setting survives setKioskHome,
        // setExternalHome and clearHome.
        context.prefs().edit().putBoolean(KEY_BLOCK_VIDEO_VIEWS, blocked).apply()
        reapply(context, dpm, admin)
    }

    fun isVideoViewsBlockRequested(context: Context): Boolean =
        context.prefs().getBoolean(KEY_BLOCK_VIDEO_VIEWS, false)

    /**
     * A leftover true flag with a non-kiosk target still gives false here.
     */
    fun isAbsorbingAllViews(context: Context): Boolean =
        context.prefs().getString(KEY_HOME_TARGET, null) == HOME_TARGET_KIOSK &&
            context.prefs().getBoolean(KEY_ABSORB_ALL_VIEWS, false)

    fun reapply(context: Context, dpm: DevicePolicyManager, admin: ComponentName) {
        // No mappings are cleared or added here, but the values already stored by the setters stay
        // and take effect on a later reapply.
        if (!dpm.isDeviceOwnerApp(context.packageName)) {
            FileLogger.log(TAG, "Not device owner; persistent preferred activities were left untouched.")
            return
        }

        val prefs = context.prefs()
        val homeTarget = prefs.getString(KEY_HOME_TARGET, null)
        val absorbAllViews = prefs.getBoolean(KEY_ABSORB_ALL_VIEWS, false)
        val blockVideoViews = prefs.getBoolean(KEY_BLOCK_VIDEO_VIEWS, false)

        // Only clear activities belonging to this package.
        runCatching {
            // A failure is only logged, and the rebuild below still goes ahead.
            dpm.clearPackagePersistentPreferredActivities(admin, context.packageName)
        }.onFailure {
            FileLogger.log(TAG, "Could not clear our preferred activities: ${it.message}")
        }

        when {
            // This when has no else branch, so a null or unrecognised target adds no home mapping.
            homeTarget == HOME_TARGET_KIOSK -> {
                val kiosk = ComponentName(context, KioskActivity::class.java)
                add(dpm, admin, homeFilter(), kiosk)
                if (absorbAllViews) {
                    // Two filters are needed because a filter with a data type only matches
                    // intents that carry a type, and a filter without one only matches untyped
                    // intents.
                    add(dpm, admin, allViewsFilter(), kiosk)
                    add(dpm, admin, untypedViewsFilter(), kiosk)
                }
            }
            homeTarget?.startsWith(HOME_TARGET_PACKAGE_PREFIX) == true -> {
                val target = homeTarget.removePrefix(HOME_TARGET_PACKAGE_PREFIX)
                // Null when the package is not installed or has no matching HOME activity.
                val home = externalHomeComponent(context, target)
                if (home != null) add(dpm, admin, homeFilter(), home)
                else FileLogger.log(TAG, "No home activity found for $target; home mapping skipped.")
            }
        }

        // Applied after the home mappings, whatever the home target is.
        if (blockVideoViews) {
            val blocker = ComponentName(context, VideoBlockedActivity::class.java)
            VIDEO_MIME_TYPES.forEach { mime -> add(dpm, admin, videoFilter(mime), blocker) }
        }

        FileLogger.log(
            TAG,
            "Preferred activities re-applied (home=$homeTarget, absorbAllViews=$absorbAllViews, blockVideoViews=$blockVideoViews)."
        )
    }

    /**
     * Returns true if a video VIEW intent for any of the video schemes resolves
     * to the blocker activity.
     */
    fun videoViewsResolveToBlocker(context: Context): Boolean {
        val blocker = ComponentName(context, VideoBlockedActivity::class.java)
        return VIDEO_SCHEMES.any { scheme ->
            val intent = Intent(Intent.ACTION_VIEW)
                .addCategory(Intent.CATEGORY_DEFAULT)
                .setDataAndType(("$scheme://com.miratra.mdm.probe/probe.mp4").toUriCompat(), "video/mp4")
            val matched = context.packageManager.resolveActivity(
                intent,
                PackageManager.MATCH_DEFAULT_ONLY
            )?.activityInfo?.let { ComponentName(it.packageName, it.name) }
            matched == blocker
        }
    }

    private fun String.toUriCompat(): android.net.Uri = android.net.Uri.parse(this)

    /** Registers a persistent preferred activity, logging any failure. */
    private fun add(
        dpm: DevicePolicyManager,
        admin: ComponentName,
        filter: IntentFilter,
        component: ComponentName
    ) {
        // Failures are swallowed after logging, so a rejected filter neither throws out of a
        // setter nor stops later mappings from being added.
        runCatching { dpm.addPersistentPreferredActivity(admin, filter, component) }
            .onFailure {
                FileLogger.log(TAG, "Could not register ${component.shortClassName}: ${it.message}")
            }
    }

    private fun homeFilter() = IntentFilter(Intent.ACTION_MAIN).apply {
        addCategory(Intent.CATEGORY_HOME)
        // DEFAULT is required for a filter to match implicit starts and MATCH_DEFAULT_ONLY
        // lookups.
        addCategory(Intent.CATEGORY_DEFAULT)
    }

    private fun allViewsFilter() = IntentFilter(Intent.ACTION_VIEW).apply {
        addCategory(Intent.CATEGORY_DEFAULT)
        addCategory(Intent.CATEGORY_BROWSABLE)
        addDataScheme("http")
        addDataScheme("https")
        addDataScheme("file")
        addDataScheme("content")
        // Any MIME type, any path starting with "/".
        addDataType("*/*")
        addDataPath("/", PatternMatcher.PATTERN_PREFIX)
    }

    /** Same schemes as allViewsFilter, without a type, for VIEW intents that carry no MIME type. */
    private fun untypedViewsFilter() = IntentFilter(Intent.ACTION_VIEW).apply {
        addCategory(Intent.CATEGORY_DEFAULT)
        addCategory(Intent.CATEGORY_BROWSABLE)
        addDataScheme("http")
        addDataScheme("https")
        addDataScheme("file")
        addDataScheme("content")
    }

    /** Removes the home mapping registered for the currently stored external home package, if any. */
    private fun clearStoredExternalHome(context: Context, dpm: DevicePolicyManager, admin: ComponentName) {
        val target = context.prefs().getString(KEY_HOME_TARGET, null)
        // Nothing is cleared for kiosk or absent targets; the kiosk's own entries belong to this
        // package and reapply clears them.
        if (target == null || !target.startsWith(HOME_TARGET_PACKAGE_PREFIX)) return
        // For "PKG:com.example.launcher" this clears every persistent preferred activity this
        // admin set for com.example.launcher.
        runCatching { dpm.clearPackagePersistentPreferredActivities(admin, target.removePrefix(HOME_TARGET_PACKAGE_PREFIX)) }
            .onFailure { FileLogger.log(TAG, "Could not clear the previous home mapping: ${it.message}") }
    }

    private fun videoFilter(mimeType: String) = IntentFilter(Intent.ACTION_VIEW).apply {
        addCategory(Intent.CATEGORY_DEFAULT)
        VIDEO_SCHEMES.forEach { addDataScheme(it) }
        addDataType(mimeType)
    }

    private fun externalHomeComponent(context: Context, packageName: String): ComponentName? {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        // MATCH_DEFAULT_ONLY keeps only HOME activities with the DEFAULT category. If the package
        // has several, the first one listed wins.
        return context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            .firstOrNull { it.activityInfo.packageName == packageName }
            ?.let { ComponentName(packageName, it.activityInfo.name) }
    }
}
