package com.miratra.mdm.ministore.inventory

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class AndroidInstalledPackageInventoryProvider @Inject constructor(
    @ApplicationContext private val context: Context,
) : InstalledPackageInventoryProvider {
    override fun installedPackages(): List<InstalledPackage> = TODO("store issue: H-B")

    override fun installedPackage(packageName: String): InstalledPackage? = TODO("store issue: H-B")
}
