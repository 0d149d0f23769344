/*
 * A boot task that restarts the NetFree monitor service after boot, but only when the NetFree
 * guard feature is enabled.
 */
package com.miratra.mdm.boot.impl

import android.content.Context
import com.miratra.mdm.boot.api.BootTask
import com.miratra.mdm.network.NetworkGuardCoordinator
import com.miratra.mdm.network.NetworkGuardOwner
import com.miratra.mdm.services.NetfreeMonitorService
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/** Starts the NetFree watch again after boot while NetFree-only mode is on. */
class NetfreeWatchdogBootTask @Inject constructor(
    @ApplicationContext private val context: Context,
) : BootTask {

    override suspend fun onBootCompleted() {
        // With the feature off nothing is started, so the monitor stays stopped after boot.
        if (NetworkGuardCoordinator.isFeatureEnabled(context, NetworkGuardOwner.NETFREE_GUARD)) {
            NetfreeMonitorService.start(context)
        }
    }
}
