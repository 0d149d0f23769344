package com.miratra.mdm.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** Name and saved icon of a blocked app, kept for when the app itself can't be read. */
@Entity(tableName = "blocked_apps_cache")
data class BlockedAppCache(
    @PrimaryKey @ColumnInfo(name = "package_name") val packageName: String,
    @ColumnInfo(name = "app_name") val appName: String,
    @ColumnInfo(name = "icon_path") val iconPath: String,
)
