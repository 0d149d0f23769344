/*
 * Holds one app's display name, package name and drawable icon.
 */
package com.miratra.mdm.appblocker.schedule.ui

import android.graphics.drawable.Drawable

data class SchedulableApp(
    val appName: String,
    val packageName: String,
    val icon: Drawable
)
