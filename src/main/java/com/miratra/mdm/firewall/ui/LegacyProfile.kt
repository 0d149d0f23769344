/*
 * File-private holder pairing a package and app name with a title and optional icon.
 */
package com.miratra.mdm.firewall.ui

import android.graphics.drawable.Drawable

private data class LegacyProfile(
    val packageName: String,
    val appName: String,
    val title: String,
    val icon: Drawable?
)
