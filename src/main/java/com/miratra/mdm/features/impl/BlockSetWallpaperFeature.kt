/*
 * Adds or clears one user restriction from the toggle and reports its state from this admin's
 * restriction Bundle. Both methods check API 24 first, so on older releases applying does nothing
 * without error and the state reads as off.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import com.miratra.mdm.R
import com.miratra.mdm.features.api.ProtectionFeature

/** Stops the wallpaper from being changed, through the `no_set_wallpaper` user restriction. */
object BlockSetWallpaperFeature : ProtectionFeature {

    override val id: String = "block_set_wallpaper"
    override val titleRes: Int = R.string.feature_block_set_wallpaper_title
    override val descriptionRes: Int = R.string.feature_block_set_wallpaper_description
    override val iconRes: Int = R.drawable.ic_wallpaper_off
    override val requiredSdkVersion: Int = 24

    override fun applyPolicy(context: Context, dpm: DevicePolicyManager, admin: ComponentName, enable: Boolean) {
        // Same level as requiredSdkVersion; returns normally with nothing set.
        if (Build.VERSION.SDK_INT < 24) return
        if (enable) {
            dpm.addUserRestriction(admin, "no_set_wallpaper")
        } else {
            dpm.clearUserRestriction(admin, "no_set_wallpaper")
        }
    }

    override fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean {
        if (Build.VERSION.SDK_INT < 24) return false
        // getBoolean defaults to false, so a restriction never added reads as inactive.
        return dpm.getUserRestrictions(admin).getBoolean("no_set_wallpaper", false)
    }
}
