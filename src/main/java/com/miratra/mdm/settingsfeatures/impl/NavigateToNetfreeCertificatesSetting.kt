/*
 * Describes the NetFree certificates entry as a singleton that holds only constant values for
 * NavigationalSetting, placed in the internet category.
 */
package com.miratra.mdm.settingsfeatures.impl

import com.miratra.mdm.R
import com.miratra.mdm.settingsfeatures.api.NavigationalSetting
import com.miratra.mdm.settingsfeatures.api.SettingCategory

/**
 * A [NavigationalSetting] that navigates to the NetFree security certificates screen.
 */
object NavigateToNetfreeCertificatesSetting : NavigationalSetting {
    override val id = "navigate_netfree_certificates"
    override val titleRes = R.string.netfree_cert_setting_title
    override val descriptionRes = R.string.netfree_cert_setting_description
    override val iconRes = R.drawable.ic_certificate
    override val category = SettingCategory.INTERNET
    /**
     * The route is a plain key with no slash or arguments, in the same form as the other
     * navigation entries.
     */
    override val route = "netfree_certificates"
}
