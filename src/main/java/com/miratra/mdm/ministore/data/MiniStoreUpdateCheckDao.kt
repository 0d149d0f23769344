/*
 * Stores update-check rows in the mini_store_update_check table: writes go through upsert, readers
 * observe the whole table as a Flow sorted by package name or fetch one package's row, and
 * retainOnly prunes rows for packages outside a given set.
 */
package com.miratra.mdm.ministore.data

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface MiniStoreUpdateCheckDao {

    @Upsert
    suspend fun upsert(entity: MiniStoreUpdateCheckEntity)

    @Query("SELECT * FROM mini_store_update_check ORDER BY package_name")
    fun observeAll(): Flow<List<MiniStoreUpdateCheckEntity>>

    @Query("SELECT * FROM mini_store_update_check WHERE package_name = :packageName LIMIT 1")
    suspend fun get(packageName: String): MiniStoreUpdateCheckEntity?

    @Query("DELETE FROM mini_store_update_check WHERE package_name = :packageName")
    suspend fun delete(packageName: String)

    @Query("SELECT package_name FROM mini_store_update_check")
    suspend fun getPackageNames(): List<String>

    /** Drop checks for packages that are not in [packageNames]. */
    @Transaction
    suspend fun retainOnly(packageNames: Set<String>) {
        // Runs inside the transaction, so the read and every per-package delete commit together;
        // an empty set removes all rows, one delete query per package.
        getPackageNames()
            .filterNot { it in packageNames }
            .forEach { delete(it) }
    }
}
