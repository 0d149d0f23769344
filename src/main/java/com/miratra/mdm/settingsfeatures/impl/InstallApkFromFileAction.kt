/*
 * Describes the install-APK-from-file item as a singleton ActionSetting that carries display data
 * only, leaving installation to the code that handles the action.
 */
package com.miratra.mdm.settingsfeatures.impl

import com.miratra.mdm.R
import com.miratra.mdm.settingsfeatures.api.ActionSetting
import com.miratra.mdm.settingsfeatures.api.SettingCategory

object InstallApkFromFileAction : ActionSetting {
    override val id = "action_install_apk_from_file"
    override val titleRes = R.string.settings_item_install_apk
    override val descriptionRes = R.string.settings_description_install_apk
    override val iconRes = R.drawable.ic_apk_install
    /**
     * Filed under APPS rather than APP_MAINTENANCE, with no SDK floor.
     */
    override val category = SettingCategory.APPS
}
