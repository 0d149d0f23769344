/*
 * Turns PackageManager's package records into InstalledPackage values for the store, either the
 * full list or one package by name. Both paths share one conversion, which drops records without
 * application info and reads the long version code and the system and updated-system flags.
 */
package com.miratra.mdm.ministore.inventory

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import androidx.core.content.pm.PackageInfoCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/** Reads the installed packages from PackageManager. */
class AndroidInstalledPackageInventoryProvider @Inject constructor(
    @ApplicationContext private val context: Context,
) : InstalledPackageInventoryProvider {
    @Suppress("DEPRECATION")
    override fun installedPackages(): List<InstalledPackage> {
        val packageManager = context.packageManager
        // Flags 0 asks for no extra details; mapNotNull skips records without application info, so
        // the result can be shorter than PackageManager's list.
        return packageManager.getInstalledPackages(0).mapNotNull { it.toInstalledPackage(packageManager) }
    }

    /** Null when [packageName] is not installed. */
    @Suppress("DEPRECATION")
    override fun installedPackage(packageName: String): InstalledPackage? {
        val packageManager = context.packageManager
        val info = try {
            packageManager.getPackageInfo(packageName, 0)
        } catch (_: PackageManager.NameNotFoundException) {
            // Only a missing package maps to null; any other exception from getPackageInfo
            // propagates.
            return null
        }
        // A package that is found still yields null when it has no application info.
        return info.toInstalledPackage(packageManager)
    }

    private fun PackageInfo.toInstalledPackage(packageManager: PackageManager): InstalledPackage? {
        // A package without application info (an APEX module, for one) is not an app.
        val application = applicationInfo ?: return null
        return InstalledPackage(
            packageName = packageName,
            label = application.loadLabel(packageManager).toString(),
            versionCode = PackageInfoCompat.getLongVersionCode(this),
            versionName = versionName,
            isSystem = (application.flags and ApplicationInfo.FLAG_SYSTEM) != 0,
            isUpdatedSystem = (application.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0,
        )
    }
}
