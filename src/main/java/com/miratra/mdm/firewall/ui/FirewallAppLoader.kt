/*
 * Builds the list of installed apps, excluding this app itself, for the firewall screen, sorted
 * case-insensitively by label. Each app carries its label, icon and system flag. An app is marked
 * ineligible, with a Hebrew reason text, unless the packages reported for its UID are exactly
 * itself.
 */
package com.miratra.mdm.firewall.ui

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

internal class FirewallAppLoader(private val viewModel: FirewallViewModel) {
    suspend fun load(): List<FirewallAppItem> {
        val packageManager = viewModel.context.packageManager
        return packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
            .asSequence()
            .filterNot { it.packageName == viewModel.context.packageName }
            .map { appInfo ->
                // An app can only be handled on its own when no other package shares its UID.
                val sharedUidPackages = packageManager.getPackagesForUid(appInfo.uid).orEmpty()
                // For example, {a, b} for a's UID makes a ineligible, and so does an empty lookup
                // result, since orEmpty turns null into an empty set; only {a} passes.
                val sharedUidAmbiguous = sharedUidPackages.toSet() != setOf(appInfo.packageName)
                FirewallAppItem(
                    name = appInfo.loadLabel(packageManager).toString(),
                    packageName = appInfo.packageName,
                    icon = appInfo.loadIcon(packageManager),
                    isSystemApp = appInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0,
                    isFirewallEligible = !sharedUidAmbiguous,
                    ineligibleReason = if (sharedUidAmbiguous) {
                        "לא ניתן להגן על אפליקציה זו בנפרד משום שה-UID שלה משותף עם אפליקציות נוספות"
                    } else {
                        null
                    },
                )
            }
            .sortedWith(FirewallAppNameComparator())
            .toList()
    }
}
