/*
 * Describes the donation unlock switch as a constant ToggleSetting singleton in the app
 * maintenance category.
 */
package com.miratra.mdm.settingsfeatures.impl

import com.miratra.mdm.R
import com.miratra.mdm.settingsfeatures.api.SettingCategory
import com.miratra.mdm.settingsfeatures.api.ToggleSetting

object ToggleDonationUnlockSetting : ToggleSetting {
    override val id = "toggle_donation_unlock"
    override val titleRes = R.string.settings_item_donation_unlock
    override val descriptionRes = R.string.settings_description_donation_unlock
    /**
     * ToggleMiniStorePasswordSetting uses the same ic_key drawable, so the two rows share one
     * icon.
     */
    override val iconRes = R.drawable.ic_key
    override val category = SettingCategory.APP_MAINTENANCE
}
