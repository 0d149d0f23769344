package com.miratra.mdm.utils.locale

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import java.util.Locale

/**
 * Per-app language via [Context] configuration wrap.
 */
object AppLocaleManager {

    private const val PREFS_NAME = "secure_guard_prefs"

    fun currentLanguage(context: Context): AppLanguage {
        // Falls back to the given context itself when applicationContext is null.
        val prefs = (context.applicationContext ?: context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return AppLanguage.fromTag(prefs.getString("app_language_tag", null))
    }

    fun setLanguage(context: Context, language: AppLanguage) {
        // apply() updates the in-memory value at once and writes to disk later; only contexts
        // wrapped afterwards show the new language.
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString("app_language_tag", language.tag)
            .apply()
    }

    /**
     * Apply the saved locale to a [Context].
     */
    fun wrap(base: Context): Context {
        val lang = currentLanguage(base)
        val locale = Locale.forLanguageTag(lang.tag)
        // Sync the process-wide default locale too.
        Locale.setDefault(locale)
        // Copied so base's own configuration stays untouched.
        val config = Configuration(base.resources.configuration)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The chosen locale is the only entry of the list.
            val list = LocaleList(locale)
            LocaleList.setDefault(list)
            config.setLocales(list)
        } else {
            @Suppress("DEPRECATION")
            config.locale = locale
        }
        // Layout direction follows the chosen locale, not the device setting.
        config.setLayoutDirection(locale)
        // base keeps its old configuration; callers must use the returned context.
        return base.createConfigurationContext(config)
    }
}
