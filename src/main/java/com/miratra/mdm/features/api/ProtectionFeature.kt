package com.miratra.mdm.features.api

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.os.UserManager
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

interface ProtectionFeature {
    val id: String
    @get:StringRes val titleRes: Int
    @get:StringRes val descriptionRes: Int
    @get:DrawableRes val iconRes: Int

    /**
     * Minimum SDK level the feature needs. Defaults to 22; a feature raises it
     * only when its own primitive does not exist below that level.
     */
    val requiredSdkVersion: Int get() = 22

    fun applyPolicy(context: Context, dpm: DevicePolicyManager, admin: ComponentName, enable: Boolean)
    /**
     * The state is read from the device; BlockAllNetworkFeature reports it as Always-On VPN
     * ownership, so the two methods can disagree after a refusal.
     */
    fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean
}

/**
 * Whether [admin] has set the user restriction [key]. An admin's own set can be read from API 24;
 * below that the user's restrictions are read.
 */
fun hasAdminRestriction(context: Context, dpm: DevicePolicyManager, admin: ComponentName, key: String): Boolean =
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
        (context.getSystemService(Context.USER_SERVICE) as UserManager).hasUserRestriction(key)
    } else {
        dpm.getUserRestrictions(admin).getBoolean(key, false)
    }
