package com.miratra.mdm.ministore.data

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Remembers, per package, a version code marked as incompatible together with
 * the current SDK level, so the mark no longer applies after an OS upgrade.
 */
@Singleton
class IncompatibleUpdateMemory @Inject constructor(
    @ApplicationContext context: Context
) {
    private val preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun remember(packageName: String, versionCode: Long) {
        // Only one entry is kept per package, so a new mark replaces the old one. An example value
        // is "42:34".
        preferences.edit()
            .putString(packageName, "$versionCode:${Build.VERSION.SDK_INT}")
            .apply()
    }

    /**
     * A missing entry, a different version or a changed SDK level all compare unequal and give
     * false.
     */
    fun isRemembered(packageName: String, versionCode: Long): Boolean =
        preferences.getString(packageName, null) == "$versionCode:${Build.VERSION.SDK_INT}"

    private companion object {
        const val PREFS_NAME = "mini_store_incompatible_updates"
    }
}
