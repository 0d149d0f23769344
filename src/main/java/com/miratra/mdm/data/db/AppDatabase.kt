/*
 * Declares the app's single Room database, with five entity tables and three DAO accessors.
 */
package com.miratra.mdm.data.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.miratra.mdm.firewall.data.ConnectionHistoryEntity
import com.miratra.mdm.firewall.data.FirewallAppPolicyEntity
import com.miratra.mdm.firewall.data.FirewallDao
import com.miratra.mdm.firewall.data.FirewallRuleEntity
import com.miratra.mdm.ministore.data.MiniStoreUpdateCheckDao
import com.miratra.mdm.ministore.data.MiniStoreUpdateCheckEntity

/**
 * Room checks the stored schema against this version when it opens the file, so changing any
 * listed entity requires raising the version.
 */
@Database(
    entities = [
        BlockedAppCache::class,
        FirewallAppPolicyEntity::class,
        FirewallRuleEntity::class,
        ConnectionHistoryEntity::class,
        MiniStoreUpdateCheckEntity::class,
    ],
    version = 4,
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun blockedAppCacheDao(): BlockedAppCacheDao

    abstract fun firewallDao(): FirewallDao

    abstract fun miniStoreUpdateCheckDao(): MiniStoreUpdateCheckDao
}
