/*
 * Checks that the screen-block accessibility service answers a window change to the status
 * playback screen with one global Back action, but only once the block-status flag is set.
 * screen() builds the TYPE_WINDOW_STATE_CHANGED event for a given class name in the watched
 * package. The same kind of event is sent before and after the flag is written, and the service's
 * performed global actions are compared each time.
 */
package com.miratra.mdm.features

import android.accessibilityservice.AccessibilityService
import android.view.accessibility.AccessibilityEvent
import com.miratra.mdm.features.whatsapp.WhatsAppScreenBlockService
import com.miratra.mdm.features.whatsapp.WhatsAppScreenBlockState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WhatsAppScreenBlockServiceTest {

    /**
     * A fresh event each call, naming both the package and the screen's class.
     */
    private fun screen(className: String) = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply {
        packageName = "com.whatsapp"
        this.className = className
    }

    @Test
    fun statusScreenIsLeftOnlyWhileItsBlockIsOn() {
        // The instance is used without onCreate, and events are handed to it directly.
        val service = Robolectric.buildService(WhatsAppScreenBlockService::class.java).get()
        // A device that has been up a while: the block's debounce counts from boot.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1))
        service.onAccessibilityEvent(screen("com.whatsapp.status.playback.StatusPlaybackActivity"))
        // With the flag unset, no global action is performed.
        assertEquals(emptyList<Int>(), shadowOf(service).globalActionsPerformed)

        // The flag is written with the service as its Context.
        WhatsAppScreenBlockState.setFlag(service, WhatsAppScreenBlockState.KEY_BLOCK_STATUS, true)
        service.onAccessibilityEvent(screen("com.whatsapp.status.playback.StatusPlaybackActivity"))
        // Exactly one Back action is performed.
        assertEquals(listOf(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(service).globalActionsPerformed)
    }
}
