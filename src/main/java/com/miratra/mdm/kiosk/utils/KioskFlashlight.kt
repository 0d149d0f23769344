/*
 * Builds a flashlight controller for Compose that uses the first camera reporting a flash unit.
 * The controller is remembered per Context. A DisposableEffect registers its torch callback and
 * unregisters it on dispose, so torch changes made elsewhere reach the UI.
 */
package com.miratra.mdm.kiosk.utils

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

import com.miratra.mdm.utils.log.Log

private const val TAG = "KioskFlashlight"

@Composable
internal fun rememberKioskFlashlightController(): KioskFlashlightController {
    val context = LocalContext.current
    val controller = remember(context) { context.createKioskFlashlightController() }
    DisposableEffect(controller) {
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as? CameraManager
        // Registration is skipped when no flash camera was found, and a failed registration is
        // only logged, not thrown.
        if (manager != null && controller.isAvailable) {
            runCatching {
                manager.registerTorchCallback(controller.callback, null)
            }.onFailure { Log.w(TAG, "Failed to observe torch state", it) }
        }
        onDispose {
            runCatching {
                // Unregistering also runs when registration was skipped or failed, and any
                // exception it throws is discarded.
                manager?.unregisterTorchCallback(controller.callback)
            }
        }
    }
    return controller
}

private fun Context.createKioskFlashlightController(): KioskFlashlightController {
    val manager = getSystemService(Context.CAMERA_SERVICE) as? CameraManager
        ?: return KioskFlashlightController(cameraManager = null, cameraId = null)

    // Any exception while reading camera ids or characteristics leaves the id null, so the
    // controller reports isAvailable false.
    val flashCameraId = try {
        manager.cameraIdList.firstOrNull { id ->
            manager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
        }
    } catch (e: Exception) {
        Log.w(TAG, "Failed to resolve a camera with a flash unit", e)
        null
    }

    return KioskFlashlightController(manager, flashCameraId)
}
