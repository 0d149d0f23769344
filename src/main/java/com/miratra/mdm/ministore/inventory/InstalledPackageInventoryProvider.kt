package com.miratra.mdm.ministore.inventory

/** Lists the packages installed on the device, as the store needs them. */
interface InstalledPackageInventoryProvider {
    fun installedPackages(): List<InstalledPackage>

    fun installedPackage(packageName: String): InstalledPackage?
}

data class InstalledPackage(
    val packageName: String,
    val label: String,
    val versionCode: Long,
    val versionName: String?,
    val isSystem: Boolean,
    val isUpdatedSystem: Boolean,
)
