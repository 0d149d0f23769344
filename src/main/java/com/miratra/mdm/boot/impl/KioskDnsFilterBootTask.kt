package com.miratra.mdm.boot.impl

import android.content.Context
import com.miratra.mdm.boot.api.BootTask
import com.miratra.mdm.kiosk.net.KioskDnsVpnService
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/** Brings the kiosk DNS filter back in line with its saved state after boot. */
class KioskDnsFilterBootTask @Inject constructor(
    @ApplicationContext private val context: Context,
) : BootTask {

    override suspend fun onBootCompleted() {
        KioskDnsVpnService.sync(context, "boot")
    }
}
