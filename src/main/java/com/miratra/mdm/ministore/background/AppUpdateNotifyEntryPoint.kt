/*
 * Hilt entry point that lets code without constructor injection fetch the singleton repository and
 * preferences instances, as the update worker does.
 */
package com.miratra.mdm.ministore.background

import com.miratra.mdm.data.local.PreferencesManager
import com.miratra.mdm.ministore.data.MiniStoreRepository
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface AppUpdateNotifyEntryPoint {
    fun miniStoreRepository(): MiniStoreRepository
    fun preferencesManager(): PreferencesManager
}
