package com.miratra.mdm.appblocker

import android.graphics.drawable.Drawable

/**
 * Uygulama engelleme ekranında gösterilen yüklü uygulama bilgileri.
 */
data class AppInfo(
    val appName: String,
    val packageName: String,
    /** Serileştirilmez. */
    @Transient
    val icon: Drawable,
    val isBlocked: Boolean,
    val isSystemApp: Boolean,
    val isLauncherApp: Boolean,
    val isSuspended: Boolean = false,
    val isInstalled: Boolean = true,
    val canUninstall: Boolean = !isSystemApp,
    val isInternalComponent: Boolean = false
)
