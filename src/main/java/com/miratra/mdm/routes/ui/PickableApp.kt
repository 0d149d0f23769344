package com.miratra.mdm.routes.ui

import android.graphics.drawable.Drawable

/**
 * Saving as a route app keeps only packageName and label.
 */
data class PickableApp(
    val packageName: String,
    val label: String,
    val icon: Drawable?,
    /** Whether the app is a system component. */
    val isSystemComponent: Boolean = false,
)
