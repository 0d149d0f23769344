package com.miratra.mdm.ministore.data

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Persistent per-package memory of installed signing certificate sets
 * for which a signature mismatch has been recorded.
 */
@Singleton
class SignatureMismatchMemory @Inject constructor(
    @ApplicationContext context: Context,
) {

    /**
     * This file is keyed directly by package name, with one joined signer string per package.
     */
    private val preferences: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** Remember the installed signer set for [packageName]; ignored when empty. */
    fun remember(packageName: String, installedSigners: Set<String>) {
        if (installedSigners.isEmpty()) return
        // apply() writes to disk asynchronously. The in-memory value is visible to later reads at
        // once.
        preferences.edit().putString(packageName, key(installedSigners)).apply()
    }

    /**
     * Returns true only when the remembered signer set still matches the
     * currently installed one.
     */
    fun isRemembered(packageName: String, installedSigners: Set<String>): Boolean {
        // An empty set never matches, which mirrors remember() ignoring empty sets.
        if (installedSigners.isEmpty()) return false
        return preferences.getString(packageName, null) == key(installedSigners)
    }

    fun forget(packageName: String) {
        preferences.edit().remove(packageName).apply()
    }

    /**
     * Sorting makes the key independent of set order. For example, {b, a} and {a, b} both become
     * "a,b".
     */
    private fun key(signers: Set<String>): String = signers.sorted().joinToString(",")

    private companion object {
        const val PREFS_NAME = "mini_store_signature_mismatch"
    }
}
