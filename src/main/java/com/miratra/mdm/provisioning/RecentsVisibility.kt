package com.miratra.mdm.provisioning

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import com.miratra.mdm.utils.XiaomiBackground

/**
 * Keeps the MDM out of the Recents task list, except on Xiaomi-family devices
 * where the entry is kept.
 */
internal object RecentsVisibility {

    fun keepsRecentsEntry(): Boolean = XiaomiBackground.isXiaomiFamily

    fun setExcluded(activity: Activity?, excluded: Boolean) {
        // A null activity or an unavailable service makes this a no-op.
        val manager = activity?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return
        // Failures while updating tasks are swallowed, so callers never see an exception.
        runCatching {
            manager.appTasks.forEach { it.setExcludeFromRecents(excluded) }
        }
    }

    fun applyDefault(activity: Activity?) {
        setExcluded(activity, excluded = !keepsRecentsEntry())
    }
}
