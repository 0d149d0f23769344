/*
 * Exposes the singleton update coordinator to code Hilt cannot inject directly, such as the update
 * check worker.
 */
package com.miratra.mdm.ministore.background

import com.miratra.mdm.ministore.domain.MiniStoreUpdateCoordinator
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface MiniStoreWorkerEntryPoint {
    fun coordinator(): MiniStoreUpdateCoordinator
}
