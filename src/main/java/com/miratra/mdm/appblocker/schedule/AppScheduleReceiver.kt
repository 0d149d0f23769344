package com.miratra.mdm.appblocker.schedule

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Receives schedule broadcasts and passes the intent action to [AppScheduleCoordinator] on an
 * IO coroutine, keeping the broadcast alive until the coordinator is done.
 */
class AppScheduleReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // goAsync() must be called inside onReceive; the returned result keeps the broadcast
        // pending until finish() is called.
        val pendingResult = goAsync()
        val entryPoint = EntryPointAccessors.fromApplication(
            context.applicationContext,
            AppScheduleReceiverEntryPoint::class.java,
        )
        val coordinator = entryPoint.scheduleCoordinator()
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            try {
                coordinator.onBroadcast(intent.action)
            } finally {
                // In finally so the pending broadcast is released even when onBroadcast throws.
                pendingResult.finish()
            }
        }
    }
}
