package com.miratra.mdm.ministore.data

import android.content.Context
import android.os.Build
import com.miratra.mdm.data.local.PreferencesManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Tracks whether update offers are pending.
 *
 * Recorded entries compare the offered version against the live installed
 * version, so once an update is installed the entry no longer counts as
 * pending on the next read.
 */
@Singleton
class PendingUpdatesIndicator @Inject constructor(
    @ApplicationContext private val context: Context,
    private val preferences: PreferencesManager,
) {

    /**
     * Persist a snapshot of the pending update offers keyed by package
     * name. Replaces any previous snapshot.
     */
    fun record(offers: Map<String, Long>) {
        // An empty map stores an empty set, so hasPending() then returns false.
        val encoded = offers.entries
            .map { "${it.key}$SEPARATOR${it.value}" }
            .toSet()
        preferences.saveStringSet(KEY_PENDING_UPDATE_OFFERS, encoded)
    }

    /** True when any recorded package is installed with a lower version code than offered. */
    fun hasPending(): Boolean {
        val raw = preferences.loadStringSet(KEY_PENDING_UPDATE_OFFERS, emptySet())
        if (raw.isEmpty()) return false
        return raw.any { entry ->
            val packageName = entry.substringBeforeLast(SEPARATOR)
            val expected = entry.substringAfterLast(SEPARATOR).toLongOrNull() ?: return@any false
            // An entry never counts as pending if its package is not installed or cannot be read,
            // or if its version is malformed.
            val installed = installedVersionCode(packageName) ?: return@any false
            installed < expected
        }
    }

    private fun installedVersionCode(packageName: String): Long? {
        return try {
            val info = context.packageManager.getPackageInfo(packageName, 0)
            // longVersionCode exists only from API 28. Older releases fall back to the int
            // versionCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                info.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                info.versionCode.toLong()
            }
        } catch (_: Throwable) {
            null
        }
    }

    companion object {
        const val KEY_PENDING_UPDATE_OFFERS = "mini_store_pending_update_offers"
        private const val SEPARATOR = ":"
    }
}
