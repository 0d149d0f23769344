/*
 * Reads and sets the media-stream volume and the screen brightness, turning every failure into a
 * fallback value or false. When this app is device owner on API 28 or later, brightness is written
 * through DevicePolicyManager.setSystemSetting. Otherwise it goes through Settings.System, which
 * needs the user's modify-system-settings grant. canChangeBrightness reports whether either route
 * is open.
 */
package com.miratra.mdm.kiosk.utils

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.provider.Settings
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.utils.log.Log

private const val TAG = "KioskSoundDisplay"

class KioskSoundDisplayController(private val context: Context) {

    /**
     * Custom getters fetch the service on every access, and yield null when the service is
     * unavailable.
     */
    private val audio get() = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
    private val dpm get() = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as? DevicePolicyManager

    private fun ownsDeviceWithSettingsApi(): Boolean {
        // DevicePolicyManager.setSystemSetting exists only from API 28 (P).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return false
        return runCatching {
            dpm?.isDeviceOwnerApp(context.packageName) == true
        }.getOrDefault(false)
    }

    private fun canWriteSettings(): Boolean =
        runCatching { Settings.System.canWrite(context) }.getOrDefault(false)

    /**
     * Falls back to 0 when the service is missing or the call throws.
     */
    fun maxVolume(): Int =
        runCatching { audio?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) }.getOrNull() ?: 0

    fun volume(): Int =
        runCatching { audio?.getStreamVolume(AudioManager.STREAM_MUSIC) }.getOrNull() ?: 0

    /**
     * The level is clamped to [0, maxVolume()]: with a maximum of 15, 20 becomes 15 and -3 becomes
     * 0. Flags 0 means no volume UI or sound is triggered.
     */
    fun setVolume(level: Int): Boolean {
        val manager = audio ?: return false
        return runCatching {
            manager.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                level.coerceIn(0, maxVolume()),
                0,
            )
            true
        }.getOrElse {
            Log.w(TAG, "Could not set the media volume: ${it.javaClass.simpleName}")
            false
        }
    }

    fun canChangeBrightness(): Boolean = ownsDeviceWithSettingsApi() || canWriteSettings()

    /**
     * Returns 128 when the setting cannot be read.
     */
    fun brightness(): Int = runCatching {
        Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS)
    }.getOrDefault(DEFAULT_BRIGHTNESS)

    fun setBrightness(level: Int): Boolean {
        // For example, 300 becomes 255 and 0 becomes 10.
        val clamped = level.coerceIn(MIN_BRIGHTNESS, MAX_BRIGHTNESS)
        return runCatching {
            if (ownsDeviceWithSettingsApi()) {
                val admin = MiraTraDeviceAdminReceiver.getComponentName(context)
                // Manual mode is set before the level on both paths, so that automatic brightness
                // does not override the written value.
                dpm?.setSystemSetting(
                    admin,
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL.toString(),
                )
                dpm?.setSystemSetting(admin, Settings.System.SCREEN_BRIGHTNESS, clamped.toString())
            } else {
                val resolver = context.contentResolver
                Settings.System.putInt(
                    resolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                )
                Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, clamped)
            }
            true
        }.getOrElse {
            Log.w(TAG, "Could not set the brightness: ${it.javaClass.simpleName}")
            false
        }
    }

    companion object {
        private const val DEFAULT_BRIGHTNESS = 128
        /**
         * Public bounds that setBrightness clamps to. 255 is the top of the Settings.System
         * brightness range.
         */
        const val MIN_BRIGHTNESS = 10
        const val MAX_BRIGHTNESS = 255
    }
}
