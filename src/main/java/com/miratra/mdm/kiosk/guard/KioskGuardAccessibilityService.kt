package com.miratra.mdm.kiosk.guard

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.view.accessibility.AccessibilityEvent
import android.widget.Toast
import com.miratra.mdm.R
import com.miratra.mdm.kiosk.ui.KioskActivity
import com.miratra.mdm.utils.FileLogger

/**
 * Keeps a kiosk-only device in the kiosk: while [KioskGuardState.isHardeningActive], a window of
 * an app outside the kiosk is left with GLOBAL_ACTION_BACK and the kiosk is brought back, unless
 * an allowed exit or a system pass lets it through.
 */
class KioskGuardAccessibilityService : AccessibilityService() {

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        if (event?.eventType != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) return
        if (!KioskGuardState.isHardeningActive(this)) return
        val packageName = event.packageName?.toString()
        if (KioskGuardState.allowedForeground(this, packageName) || KioskGuardState.isWithinAllowedExit(this)) return
        if (packageName != null &&
            KioskGuardState.isAllowedBySystemPass(this, packageName, event.className?.toString())
        ) return

        FileLogger.log(TAG, "Left $packageName: not a kiosk app.")
        performGlobalAction(GLOBAL_ACTION_BACK)
        startActivity(Intent(this, KioskActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        Toast.makeText(this, R.string.kiosk_toast_screen_blocked_in_kiosk, Toast.LENGTH_SHORT).show()
    }

    override fun onInterrupt() = Unit

    private companion object {
        const val TAG = "KioskGuard"
    }
}
