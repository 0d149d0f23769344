package com.miratra.mdm.ministore.data

import android.content.Context
import com.miratra.mdm.data.local.PreferencesManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** The store's own settings: the packages hidden from updates (the blacklist). */
@Singleton
class MiniStorePreferences @Inject constructor(
    @ApplicationContext private val context: Context,
    private val preferencesManager: PreferencesManager,
) {
    fun blacklist(): Set<String> = TODO("store issue: H-B")

    fun setBlacklisted(packageName: String, blacklisted: Boolean): Unit = TODO("store issue: H-B")
}
