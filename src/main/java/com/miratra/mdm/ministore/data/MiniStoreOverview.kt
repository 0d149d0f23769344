package com.miratra.mdm.ministore.data

import com.miratra.mdm.utils.update.UpdateInfo

/** One check of the installed apps: each app with its offer, this app's own row, and the sources' states. */
data class MiniStoreOverview(
    val apps: List<ManagedInstalledApp>,
    val selfUpdate: ManagedInstalledApp?,
    val selfUpdateInfo: UpdateInfo?,
    val catalogState: CatalogSourceState,
    val playState: PlaySourceState,
)
