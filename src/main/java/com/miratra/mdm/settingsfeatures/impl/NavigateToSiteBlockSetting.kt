/*
 * Describes the Site Block entry as a constant NavigationalSetting singleton in the internet
 * category, next to the NetFree and Secure DNS entries.
 */
package com.miratra.mdm.settingsfeatures.impl

import android.os.Build
import com.miratra.mdm.R
import com.miratra.mdm.settingsfeatures.api.NavigationalSetting
import com.miratra.mdm.settingsfeatures.api.SettingCategory

/**
 * A [NavigationalSetting] that navigates to the Site Block rules screen.
 */
object NavigateToSiteBlockSetting : NavigationalSetting {
    override val id = "navigate_site_block"
    override val titleRes = R.string.site_block_title
    override val descriptionRes = R.string.site_block_setting_description
    override val iconRes = R.drawable.ic_firewall_shield
    override val category = SettingCategory.INTERNET
    /**
     * N is API level 24, so this entry needs a lower platform level than Secure DNS, which uses Q.
     */
    override val requiredSdkVersion = Build.VERSION_CODES.N
    override val route = "site_block"
}
