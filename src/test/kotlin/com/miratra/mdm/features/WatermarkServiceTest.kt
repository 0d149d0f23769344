/*
 * Checks that the watermark accessibility service adds one WatermarkView window when the saved
 * state is enabled, and removes it once the saved state is switched off. The state is saved before
 * the service connects. onServiceConnected is invoked through reflection because it is protected
 * on AccessibilityService. The second save reaches the service without any call to it, once the
 * main looper is drained.
 */
package com.miratra.mdm.features

import android.accessibilityservice.AccessibilityService
import android.view.WindowManager
import com.miratra.mdm.features.watermark.WatermarkService
import com.miratra.mdm.features.watermark.WatermarkState
import com.miratra.mdm.features.watermark.WatermarkView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class WatermarkServiceTest {

    @Test
    fun overlayFollowsTheSavedWatermarkSwitch() {
        val context = RuntimeEnvironment.getApplication()
        // load then copy keeps every other saved field and changes only enabled and text.
        WatermarkState.save(context, WatermarkState.load(context).copy(enabled = true, text = "Managed"))
        // setupService runs onCreate before the connect call below.
        val service = Robolectric.setupService(WatermarkService::class.java)
        AccessibilityService::class.java.getDeclaredMethod("onServiceConnected")
            .apply { isAccessible = true }.invoke(service)
        // The shadow of the service's WindowManager tracks the views currently added through it.
        val windowManager = Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(WindowManager::class.java))

        assertEquals(1, windowManager.views.count { it is WatermarkView })

        WatermarkState.save(context, WatermarkState.load(context).copy(enabled = false))
        // Draining the main looper lets the service act on the saved change before the count.
        ShadowLooper.idleMainLooper()
        assertEquals(0, windowManager.views.count { it is WatermarkView })
    }
}
