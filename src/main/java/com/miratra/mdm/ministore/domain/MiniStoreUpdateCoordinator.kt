package com.miratra.mdm.ministore.domain

import android.content.Context
import com.miratra.mdm.ministore.data.MiniStorePreferences
import com.miratra.mdm.ministore.data.MiniStoreRestrictedPackages
import com.miratra.mdm.ministore.data.MiniStoreUpdateCheckDao
import com.miratra.mdm.ministore.inventory.InstalledPackageInventoryProvider
import com.miratra.mdm.ministore.play.PlayUpdateSource
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** Re-checks one package after it changed and records the outcome in mini_store_update_check. */
@Singleton
class MiniStoreUpdateCoordinator @Inject constructor(
    @ApplicationContext private val context: Context,
    private val inventory: InstalledPackageInventoryProvider,
    private val playUpdateSource: PlayUpdateSource,
    private val preferences: MiniStorePreferences,
    private val updateCheckDao: MiniStoreUpdateCheckDao,
    private val restrictedPackages: MiniStoreRestrictedPackages,
) {
    enum class CheckOutcome { COMPLETE, RETRY }

    suspend fun checkPackage(packageName: String): CheckOutcome = TODO("store issue: H-B")
}
