package com.miratra.mdm.appblocker.schedule

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** Hilt EntryPoint accessor for `AppScheduleCoordinator` from a plain `BroadcastReceiver`. */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface AppScheduleReceiverEntryPoint {
    /**
     * Called on each broadcast, resolving the coordinator from the application-level component.
     */
    fun scheduleCoordinator(): AppScheduleCoordinator
}
