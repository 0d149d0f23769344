/*
 * A Room DAO over the blocked-app cache table, keyed by package name.
 */
package com.miratra.mdm.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface BlockedAppCacheDao {

    /**
     * REPLACE makes a second insert for the same package overwrite the old row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdate(appCache: BlockedAppCache)

    /**
     * The query has no ORDER BY, so the row order is not fixed.
     */
    @Query("SELECT * FROM blocked_apps_cache")
    suspend fun getAll(): List<BlockedAppCache>

    @Query("SELECT * FROM blocked_apps_cache WHERE package_name = :packageName")
    suspend fun getByPackageName(packageName: String): BlockedAppCache?

    @Query("DELETE FROM blocked_apps_cache WHERE package_name IN (:packageNames)")
    suspend fun deleteByPackageNames(packageNames: List<String>)
}
