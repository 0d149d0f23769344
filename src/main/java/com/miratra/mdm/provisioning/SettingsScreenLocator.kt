/*
 * Finds a system Settings activity that this app can launch for a given screen kind. It tries
 * three strategies in a fixed order: resolving a public Settings intent action, checking a fixed
 * list of component names, and scanning installed system "settings" packages for class-name
 * fragments. Every candidate must belong to a system app, be exported and enabled, and need no
 * permission this app lacks. The result records which strategy succeeded. Package manager failures
 * are logged or swallowed and count as "not found", so the caller gets null instead of an
 * exception.
 */
package com.miratra.mdm.provisioning

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.provider.Settings
import com.miratra.mdm.utils.log.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SettingsScreenLocator @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * Returns the first hit from the public action, then the known components, then discovery, and
     * null when all three fail.
     */
    internal fun locate(kind: SettingsScreenKind): LocatedSettingsScreen? {
        resolvePublicSystemActivity(kind)?.let {
            return LocatedSettingsScreen(kind, it, SettingsScreenSource.PUBLIC_ACTION)
        }

        // firstOrNull stops at the first launchable candidate, so list order is preference order.
        knownComponents(kind).firstOrNull(::isLaunchableSystemActivity)?.let {
            return LocatedSettingsScreen(kind, it, SettingsScreenSource.KNOWN_COMPONENT)
        }

        return discoverByClassName(kind)?.let {
            LocatedSettingsScreen(kind, it, SettingsScreenSource.DISCOVERED_COMPONENT)
        }
    }

    private fun resolvePublicSystemActivity(kind: SettingsScreenKind): ComponentName? {
        val action = when (kind) {
            SettingsScreenKind.DEVELOPER_OPTIONS -> Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS
            SettingsScreenKind.DEVICE_INFO -> Settings.ACTION_DEVICE_INFO_SETTINGS
            // Returning here exits the whole function, so for wireless debugging locate goes
            // straight to known components.
            SettingsScreenKind.WIRELESS_DEBUGGING -> return null
        }

        return try {
            // MATCH_DEFAULT_ONLY keeps only activities in the DEFAULT category, which are the ones
            // an implicit startActivity would reach.
            val flags = PackageManager.MATCH_DEFAULT_ONLY
            context.packageManager.queryIntentActivities(Intent(action), flags)
                .asSequence()
                .mapNotNull { it.activityInfo }
                .filter(::isSystemActivity)
                .filter(::canBeStartedByThisApp)
                .sortedBy { settingsPackagePriority(it.packageName) }
                .firstOrNull()
                ?.let { ComponentName(it.packageName, it.name) }
        } catch (error: Exception) {
            // Returning null lets locate fall through to the known components.
            Log.w(TAG, "Could not resolve public settings action", error)
            null
        }
    }

    /**
     * These names are only guesses for phone and TV settings apps, and isLaunchableSystemActivity
     * checks each one before it is used.
     */
    private fun knownComponents(kind: SettingsScreenKind): List<ComponentName> = when (kind) {
        SettingsScreenKind.DEVELOPER_OPTIONS -> listOf(
            ComponentName(
                "com.android.settings",
                "com.android.settings.Settings\$DevelopmentSettingsDashboardActivity",
            ),
            ComponentName("com.android.settings", "com.android.settings.DevelopmentSettings"),
            ComponentName(
                "com.android.tv.settings",
                "com.android.tv.settings.system.development.DevelopmentActivity",
            ),
            ComponentName(
                "com.android.tv.settings",
                "com.android.tv.settings.device.development.DevelopmentActivity",
            ),
        )

        SettingsScreenKind.DEVICE_INFO -> listOf(
            ComponentName(
                "com.android.settings",
                "com.android.settings.Settings\$DeviceInfoSettingsActivity",
            ),
            ComponentName("com.android.settings", "com.android.settings.DeviceInfoSettings"),
            ComponentName(
                "com.android.tv.settings",
                "com.android.tv.settings.about.AboutActivity",
            ),
            ComponentName(
                "com.android.tv.settings",
                "com.android.tv.settings.device.about.AboutActivity",
            ),
        )

        SettingsScreenKind.WIRELESS_DEBUGGING -> listOf(
            ComponentName(
                "com.android.settings",
                "com.android.settings.Settings\$WirelessDebuggingActivity",
            ),
            ComponentName(
                "com.android.settings",
                "com.android.settings.development.WirelessDebuggingActivity",
            ),
        )
    }

    /**
     * Each hint is a lowercase substring matched against the lowercased qualified class name. For
     * example, "com.android.settings.DevelopmentSettings" contains "developmentsettings".
     */
    private fun classNameHints(kind: SettingsScreenKind): List<String> = when (kind) {
        SettingsScreenKind.DEVELOPER_OPTIONS -> listOf(
            "developmentsettings",
            "developeroption",
            "development.developmentactivity",
        )

        SettingsScreenKind.DEVICE_INFO -> listOf(
            "deviceinfosettings",
            "about.aboutactivity",
            "deviceinfoactivity",
        )

        SettingsScreenKind.WIRELESS_DEBUGGING -> listOf("wirelessdebugging")
    }

    private fun discoverByClassName(kind: SettingsScreenKind): ComponentName? {
        val hints = classNameHints(kind)
        // Packages are visited in priority order. The first package with any matching activity
        // wins, and within that package the order of the activities array decides.
        settingsPackages().forEach { packageName ->
            val match = activitiesOf(packageName).firstOrNull { info ->
                isSystemActivity(info) &&
                    canBeStartedByThisApp(info) &&
                    hints.any { hint -> info.name.lowercase().contains(hint) }
            } ?: return@forEach

            return ComponentName(match.packageName, match.name)
        }
        return null
    }

    private fun settingsPackages(): List<String> = try {
        // Flag 0 leaves out activity lists, so activitiesOf fetches them separately for each kept
        // package.
        context.packageManager.getInstalledPackages(0)
            .asSequence()
            .filter { it.applicationInfo?.let(::isSystemApp) == true }
            .map { it.packageName }
            .filter { it.contains("settings", ignoreCase = true) }
            .sortedBy(::settingsPackagePriority)
            .toList()
    } catch (error: Exception) {
        Log.w(TAG, "Could not list settings packages", error)
        // An empty list makes discovery find nothing, so locate returns null.
        emptyList()
    }

    private fun activitiesOf(packageName: String): List<ActivityInfo> = try {
        context.packageManager.getPackageInfo(
            packageName,
            PackageManager.GET_ACTIVITIES,
        ).activities?.toList().orEmpty()
    } catch (_: Exception) {
        emptyList()
    }

    private fun isLaunchableSystemActivity(component: ComponentName): Boolean = try {
        val info = context.packageManager.getActivityInfo(component, 0)
        isSystemActivity(info) && canBeStartedByThisApp(info)
    } catch (_: PackageManager.NameNotFoundException) {
        false
    } catch (error: Exception) {
        Log.w(TAG, "Could not inspect ${component.flattenToShortString()}", error)
        false
    }

    /**
     * A null applicationInfo counts as not a system activity.
     */
    private fun isSystemActivity(activityInfo: ActivityInfo): Boolean =
        activityInfo.applicationInfo?.let(::isSystemApp) == true

    private fun isSystemApp(applicationInfo: ApplicationInfo): Boolean {
        val systemFlags =
            ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP
        // Either flag is enough: a preinstalled app, or a preinstalled app that has been updated.
        return (applicationInfo.flags and systemFlags) != 0
    }

    private fun canBeStartedByThisApp(activityInfo: ActivityInfo): Boolean {
        // Another app can start the activity only if it is exported, and both the activity and its
        // application must be enabled.
        if (!activityInfo.exported || !activityInfo.enabled) return false
        if (activityInfo.applicationInfo?.enabled == false) return false

        // With no declared permission the activity is startable; otherwise this app must hold that
        // permission.
        return activityInfo.permission?.let {
            context.packageManager.checkPermission(
                it,
                context.packageName,
            ) == PackageManager.PERMISSION_GRANTED
        } ?: true
    }

    /**
     * Lower values sort first, so the stock phone Settings package is preferred over the TV one
     * and over unknown packages.
     */
    private fun settingsPackagePriority(packageName: String): Int = when (packageName) {
        "com.android.settings" -> 0
        "com.android.tv.settings" -> 1
        else -> 2
    }

    private companion object {
        const val TAG = "SettingsScreenLocator"
    }
}
