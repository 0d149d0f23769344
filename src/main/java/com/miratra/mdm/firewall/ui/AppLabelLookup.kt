/*
 * Looks up a package's display label through PackageManager, returning null if any step throws.
 */
package com.miratra.mdm.firewall.ui

internal fun loadAppLabel(model: FirewallViewModel, packageName: String): String? = runCatching {
    model.context.packageManager.getApplicationLabel(
        model.context.packageManager.getApplicationInfo(packageName, 0)
    ).toString()
}.getOrNull()
