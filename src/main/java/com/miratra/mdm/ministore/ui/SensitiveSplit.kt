/*
 * Splits eligible apps into two groups by calling InstallSourceSensitiveApps.isSensitive once per
 * app with the view model's context, and returns both groups as a pair.
 */
package com.miratra.mdm.ministore.ui

import com.miratra.mdm.ministore.data.InstallSourceSensitiveApps
import com.miratra.mdm.ministore.data.ManagedInstalledApp

class SensitiveSplit(
    private val eligible: List<ManagedInstalledApp>,
    private val model: MiniStoreViewModel,
) {

    // 第一个列表为安装来源敏感的应用，第二个为其余应用。
    fun split(): Pair<List<ManagedInstalledApp>, List<ManagedInstalledApp>> {
        val resolved = ArrayList<ManagedInstalledApp>()
        val deferred = ArrayList<ManagedInstalledApp>()
        // Input order is kept within each list, and an empty input gives two empty lists.
        eligible.forEach { app ->
            val sensitive = InstallSourceSensitiveApps.isSensitive(model.context, app.packageName)
            if (sensitive) resolved.add(app) else deferred.add(app)
        }
        return resolved to deferred
    }
}
