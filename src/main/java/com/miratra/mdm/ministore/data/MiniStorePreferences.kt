package com.miratra.mdm.ministore.data

import android.content.Context
import com.miratra.mdm.data.local.PreferencesManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The store's own settings in the app's settings file: the packages hidden from updates (the
 * blacklist), the signed catalog's address and the highest catalog revision accepted so far.
 */
@Singleton
class MiniStorePreferences @Inject constructor(
    @ApplicationContext private val context: Context,
    private val preferencesManager: PreferencesManager,
) {
    fun blacklist(): Set<String> = preferencesManager.loadStringSet(KEY_BLACKLIST, emptySet()).toSet()

    fun setBlacklisted(packageName: String, blacklisted: Boolean) {
        // A copy is saved: SharedPreferences must not be handed back the set it returned.
        val updated = if (blacklisted) blacklist() + packageName else blacklist() - packageName
        preferencesManager.saveStringSet(KEY_BLACKLIST, updated)
    }

    /** The signed catalog's address; null or blank means the store has no catalog. */
    fun catalogUrl(): String? = preferencesManager.loadString(KEY_CATALOG_URL, null)?.takeIf { it.isNotBlank() }

    fun highestCatalogRevision(): Long = preferencesManager.loadLong(KEY_HIGHEST_CATALOG_REVISION, 0L)

    fun setHighestCatalogRevision(revision: Long) {
        preferencesManager.saveLong(KEY_HIGHEST_CATALOG_REVISION, revision)
    }

    companion object {
        const val KEY_BLACKLIST = "mini_store_blacklist"
        /** The setting that points the store at its catalog, e.g. a server on this machine. */
        const val KEY_CATALOG_URL = "mini_store_catalog_url"
        const val KEY_HIGHEST_CATALOG_REVISION = "mini_store_highest_catalog_revision"
    }
}
