package com.miratra.mdm.features.watermark

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.provider.Settings
import com.miratra.mdm.R

/**
 * The saved watermark configuration, and the accessibility service that draws it. Changes are
 * picked up by [WatermarkService] through the preferences listener.
 */
object WatermarkState {

    private const val PREFS_NAME = "watermark_prefs"
    private const val KEY_ENABLED = "enabled"
    private const val KEY_TEXT = "text"
    private const val KEY_STYLE = "style"
    private const val KEY_STRENGTH = "strength"
    private const val KEY_POSITION = "position"
    private const val KEY_SIZE = "size"

    fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** The saved configuration; a missing or unknown value reads as its default. */
    fun load(context: Context): WatermarkConfig {
        val prefs = prefs(context)
        return WatermarkConfig(
            enabled = prefs.getBoolean(KEY_ENABLED, false),
            text = prefs.getString(KEY_TEXT, null) ?: context.getString(R.string.watermark_default_text),
            style = enumOf(prefs.getString(KEY_STYLE, null), WatermarkStyle.BADGE),
            strength = enumOf(prefs.getString(KEY_STRENGTH, null), WatermarkStrength.MEDIUM),
            position = enumOf(prefs.getString(KEY_POSITION, null), WatermarkPosition.BOTTOM_RIGHT),
            size = enumOf(prefs.getString(KEY_SIZE, null), WatermarkSize.MEDIUM),
        )
    }

    fun save(context: Context, config: WatermarkConfig) {
        prefs(context).edit()
            .putBoolean(KEY_ENABLED, config.enabled)
            .putString(KEY_TEXT, config.text)
            .putString(KEY_STYLE, config.style.name)
            .putString(KEY_STRENGTH, config.strength.name)
            .putString(KEY_POSITION, config.position.name)
            .putString(KEY_SIZE, config.size.name)
            .apply()
    }

    private inline fun <reified T : Enum<T>> enumOf(name: String?, default: T): T =
        enumValues<T>().firstOrNull { it.name == name } ?: default

    private fun serviceComponent(context: Context): ComponentName =
        ComponentName(context, WatermarkService::class.java)

    /** True when accessibility is on and [WatermarkService] is in the enabled services list. */
    fun isServiceEnabled(context: Context): Boolean {
        val cr = context.contentResolver
        if (runCatching { Settings.Secure.getInt(cr, Settings.Secure.ACCESSIBILITY_ENABLED, 0) }.getOrDefault(0) != 1) {
            return false
        }
        val enabledList = runCatching {
            Settings.Secure.getString(cr, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
        }.getOrNull() ?: return false
        return enabledList.split(':').any { ComponentName.unflattenFromString(it.trim()) == serviceComponent(context) }
    }

    /**
     * With WRITE_SECURE_SETTINGS, adds [WatermarkService] to the enabled accessibility services
     * and turns accessibility on. True when the service is enabled afterwards.
     */
    fun enableServiceIfPermitted(context: Context): Boolean {
        if (isServiceEnabled(context)) return true
        if (context.checkSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS) !=
            PackageManager.PERMISSION_GRANTED
        ) return false
        return runCatching {
            val cr = context.contentResolver
            val current = Settings.Secure.getString(cr, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
                .orEmpty().split(':').map { it.trim() }.filter { it.isNotEmpty() }
            val merged = current + serviceComponent(context).flattenToString()
            Settings.Secure.putString(cr, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, merged.joinToString(":"))
            Settings.Secure.putInt(cr, Settings.Secure.ACCESSIBILITY_ENABLED, 1)
            isServiceEnabled(context)
        }.getOrDefault(false)
    }
}
