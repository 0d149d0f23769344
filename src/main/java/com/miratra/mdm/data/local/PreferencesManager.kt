/*
 * A thin wrapper over one SharedPreferences instance. Each load returns the stored value or the
 * given default, and each save edits a single key.
 */
package com.miratra.mdm.data.local

import android.content.SharedPreferences
import javax.inject.Inject

/**
 * Typed reads and writes on the app's settings file ("secure_guard_prefs").
 */
class PreferencesManager @Inject constructor(val prefs: SharedPreferences) {

    /**
     * If the key holds a value of a different type, SharedPreferences throws ClassCastException
     * instead of returning the default.
     */
    fun loadBoolean(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)

    /**
     * apply updates memory at once and writes to disk in the background, so the next load sees the
     * saved value straight away.
     */
    fun saveBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun loadInt(key: String, default: Int): Int = prefs.getInt(key, default)

    fun saveInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun loadLong(key: String, default: Long): Long = prefs.getLong(key, default)

    fun saveLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    fun loadString(key: String, default: String?): String? = prefs.getString(key, default)

    /** A null [value] removes the key. */
    fun saveString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun loadStringSet(key: String, default: Set<String>): Set<String> = prefs.getStringSet(key, default) ?: default

    fun saveStringSet(key: String, value: Set<String>) = prefs.edit().putStringSet(key, value).apply()

    fun contains(key: String): Boolean = prefs.contains(key)
}
