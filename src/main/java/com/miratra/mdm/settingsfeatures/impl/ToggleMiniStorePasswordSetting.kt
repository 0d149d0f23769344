/*
 * Describes the mini store password switch as a constant ToggleSetting singleton in the app
 * maintenance category.
 */
package com.miratra.mdm.settingsfeatures.impl

import com.miratra.mdm.R
import com.miratra.mdm.settingsfeatures.api.SettingCategory
import com.miratra.mdm.settingsfeatures.api.ToggleSetting

object ToggleMiniStorePasswordSetting : ToggleSetting {
    override val id = "toggle_mini_store_password"
    override val titleRes = R.string.settings_item_mini_store_password
    override val descriptionRes = R.string.settings_description_mini_store_password
    /**
     * Shares the ic_key drawable with ToggleDonationUnlockSetting, so the two rows show one icon.
     */
    override val iconRes = R.drawable.ic_key
    override val category = SettingCategory.APP_MAINTENANCE
}
