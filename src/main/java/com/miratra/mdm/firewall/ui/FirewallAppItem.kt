package com.miratra.mdm.firewall.ui

import android.graphics.drawable.Drawable

/**
 * One app row on the firewall screen. ineligibleReason defaults to null.
 */
data class FirewallAppItem(
    val name: String,
    val packageName: String,
    val icon: Drawable,
    val isSystemApp: Boolean,                 // true = built-in; false = user-installed
    val isFirewallEligible: Boolean,          // false when the app can't be placed under the firewall
    val ineligibleReason: String? = null      // why the app isn't eligible
)
