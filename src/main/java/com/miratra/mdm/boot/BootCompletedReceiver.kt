package com.miratra.mdm.boot

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.miratra.mdm.MainService

/**
 * Starts MainService, which runs the boot tasks, once the device has booted. Enabled by
 * DeviceOwnerProvisioningBootstrap.
 */
class BootCompletedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        context.startService(Intent(context, MainService::class.java))
    }
}
