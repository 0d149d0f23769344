/*
 * Keeps the Play account email and its token in a private SharedPreferences file and reports each
 * save or clear to PlaySessionAudit. Writes use apply(), so they reach disk in the background
 * while reads made right after already see the new values; clear() empties the whole file, not
 * just the two keys.
 */
package com.miratra.mdm.ministore.play

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** The signed-in Play account and the token the dispenser handed for it, in private prefs. */
@Singleton
class PlayCredentialStore @Inject constructor(
    @ApplicationContext private val context: Context,
    private val audit: PlaySessionAudit,
) {
    private val preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun email(): String? = preferences.getString(KEY_EMAIL, null)

    fun token(): String? = preferences.getString(KEY_TOKEN, null)

    fun save(email: String, token: String) {
        preferences.edit().putString(KEY_EMAIL, email).putString(KEY_TOKEN, token).apply()
        audit.record("credentials stored")
    }

    fun clear() {
        preferences.edit().clear().apply()
        audit.record("credentials cleared")
    }

    private companion object {
        const val PREFS_NAME = "mini_store_play_session"
        const val KEY_EMAIL = "email"
        const val KEY_TOKEN = "token"
    }
}
