/*
 * Decides whether an installed package may be offered for removal and classifies system-image
 * packages by their ApplicationInfo flags and launcher presence. isRemovable checks a fixed name
 * set, then a provider prefix, then a signature comparison against the platform package. The
 * result of launcherPackages is meant to be passed into isInternalComponent. Failed PackageManager
 * lookups fall back to fixed defaults rather than throwing.
 */
package com.miratra.mdm.ministore.inventory

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

object RemovablePackagePolicy {
    /**
     * These are exact-name matches, checked before any PackageManager call.
     */
    private val ALWAYS_PROTECTED = setOf(
        "android",
        "com.android.systemui",
        "com.android.settings",
        "com.android.phone",
        "com.android.server.telecom",
        "com.android.shell",
        "com.android.keychain",
        "com.android.certinstaller",
        "com.android.packageinstaller",
        "com.google.android.packageinstaller",
        "com.android.permissioncontroller",
        "com.google.android.permissioncontroller",
        "com.android.vending",
        "com.google.android.gms",
        "com.google.android.gsf",
    )

    private const val PLATFORM_PACKAGE = "android"
    /**
     * Either bit counts, so an updated bundled app still qualifies as system image.
     */
    private const val SYSTEM_IMAGE_FLAGS =
        ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP

    fun isRemovable(packageManager: PackageManager, packageName: String): Boolean {
        if (packageName in ALWAYS_PROTECTED) {
            return false
        }
        // Platform content providers are protected as well.
        if (packageName.startsWith("com.android.providers.")) {
            return false
        }
        // Any package that gets past both name checks is removable only when its signature differs
        // from the platform package.
        return !isPlatformSigned(packageManager, packageName)
    }

    /**
     * True when the package ships in the factory image without an
     * installed update.
     */
    fun isFactoryImageOnly(info: ApplicationInfo): Boolean {
        val bundled = (info.flags and ApplicationInfo.FLAG_SYSTEM) != 0
        val updated = (info.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
        // For example, FLAG_SYSTEM alone gives true, while FLAG_SYSTEM together with
        // FLAG_UPDATED_SYSTEM_APP gives false.
        return bundled && !updated
    }

    fun isFactoryImageOnly(packageManager: PackageManager, packageName: String): Boolean =
        runCatching {
            isFactoryImageOnly(packageManager.getApplicationInfo(packageName, 0))
        }.getOrDefault(true)

    /**
     * Packages exposing a LAUNCHER activity; empty when the query fails.
     */
    fun launcherPackages(packageManager: PackageManager): Set<String> =
        runCatching {
            val probe = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            @Suppress("DEPRECATION")
            val resolved = packageManager.queryIntentActivities(probe, 0)
            // Several launcher activities from one package collapse into a single entry, and
            // results without activityInfo are dropped.
            resolved.mapNotNull { it.activityInfo?.packageName }.toSet()
        }.getOrDefault(emptySet())

    /**
     * System-image package (bundled or updated) with no launcher activity.
     */
    fun isInternalComponent(info: ApplicationInfo, launcherPackages: Set<String>): Boolean {
        val systemImage = (info.flags and SYSTEM_IMAGE_FLAGS) != 0
        if (!systemImage) return false
        // After a failed launcher query the set is empty, so every system-image package then
        // counts as internal.
        return info.packageName !in launcherPackages
    }

    private fun isPlatformSigned(packageManager: PackageManager, packageName: String): Boolean =
        // PackageManager.SIGNATURE_MATCH is 0. Fail toward protected:
        // an unverifiable package is shielded rather than offered up for removal.
        runCatching {
            packageManager.checkSignatures(packageName, PLATFORM_PACKAGE) == 0
        }.getOrDefault(true)
}
