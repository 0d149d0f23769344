package com.miratra.mdm.kiosk.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.miratra.mdm.R
import com.miratra.mdm.utils.log.Log

private const val TAG = "KioskNavigation"

/** Extra of the MainActivity intent: the navigation route to open first. */
const val EXTRA_START_DESTINATION = "start_destination"

/** Extra of the MainActivity intent: true when it is opened from the kiosk. */
const val EXTRA_KIOSK_MODE = "kiosk_mode"

/**
 * Opens [packageName]'s launcher activity in its own task; a short toast says so when the app
 * has none (removed or hidden since the kiosk list was read).
 */
fun launchApp(context: Context, packageName: String) {
    val intent = context.packageManager.getLaunchIntentForPackage(packageName)
        ?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    val started = intent != null && runCatching { context.startActivity(intent) }
        .onFailure { Log.w(TAG, "Could not open $packageName", it) }
        .isSuccess
    if (!started) {
        Toast.makeText(context, context.getString(R.string.kiosk_toast_app_not_found), Toast.LENGTH_SHORT).show()
    }
}

/** Opens the app's dashboard, in kiosk mode. */
fun navigateToDashboard(context: Context) {
    startMainActivity(context, "dashboard")
}

/** Opens kiosk management, in kiosk mode, so its back returns to the kiosk. */
fun navigateToKioskManagement(context: Context) {
    startMainActivity(context, "kiosk_management")
}

// Named by class, so this file does not depend on MainActivity at compile time.
private fun startMainActivity(context: Context, destination: String) {
    val intent = Intent()
        .setClassName(context, "com.miratra.mdm.MainActivity")
        .putExtra(EXTRA_START_DESTINATION, destination)
        .putExtra(EXTRA_KIOSK_MODE, true)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        Log.w(TAG, "MainActivity could not be opened", e)
    }
}
