/*
 * Describes the Secure DNS entry as a constant NavigationalSetting singleton. Besides site block,
 * it is the only setting here that overrides requiredSdkVersion.
 */
package com.miratra.mdm.settingsfeatures.impl

import android.os.Build
import com.miratra.mdm.R
import com.miratra.mdm.settingsfeatures.api.NavigationalSetting
import com.miratra.mdm.settingsfeatures.api.SettingCategory

/**
 * A [NavigationalSetting] that navigates to the Secure DNS configuration screen.
 */
object NavigateToSecureDnsSetting : NavigationalSetting {
    override val id = "navigate_secure_dns"
    override val titleRes = R.string.secure_dns_title
    override val descriptionRes = R.string.secure_dns_setting_description
    override val iconRes = R.drawable.ic_vpn_lock
    override val category = SettingCategory.INTERNET
    /**
     * Q is API level 29, the highest minimum among these settings. Site block asks for N, which is
     * level 24.
     */
    override val requiredSdkVersion = Build.VERSION_CODES.Q
    override val route = "secure_dns"
}
