/*
 * Toggles one camera's torch and exposes its on state as Compose state. The state changes only
 * through the torch callback, so it stays false until that callback is registered.
 */
package com.miratra.mdm.kiosk.utils

import android.hardware.camera2.CameraManager

import androidx.compose.runtime.mutableStateOf

import com.miratra.mdm.utils.log.Log

internal class KioskFlashlightController(
    private val cameraManager: CameraManager?,
    private val cameraId: String?,
) {
    private val isOnState = mutableStateOf(false)

    internal val callback: CameraManager.TorchCallback = object : CameraManager.TorchCallback() {
        override fun onTorchModeChanged(id: String, enabled: Boolean) {
            // Events for other camera ids are ignored.
            if (id == cameraId) isOn = enabled
        }

        override fun onTorchModeUnavailable(id: String) {
            if (id == cameraId) isOn = false
        }
    }

    internal var isOn: Boolean
        get() = isOnState.value
        private set(value) {
            isOnState.value = value
        }

    val isAvailable: Boolean get() = cameraManager != null && cameraId != null

    val isTorchOn: Boolean get() = isOn

    fun toggle() {
        val manager = cameraManager ?: return
        val id = cameraId ?: return
        try {
            // Requests the opposite of the last state the callback reported; isOn itself is not
            // changed here.
            manager.setTorchMode(id, !isOn)
        } catch (e: Exception) {
            Log.w("KioskFlashlight", "Failed to toggle flashlight", e)
        }
    }
}
