/*
 * Adapts two row sources, modular setting items and category protection toggles, to one interface.
 * Groups, counters and favorites can then treat every row the same way. Each variant works out its
 * properties once, when it is built, so a changed model or toggle needs a new entry.
 */
package com.miratra.mdm.ui.screens.settings

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.miratra.mdm.settingsfeatures.api.DestructiveActionSetting
import com.miratra.mdm.settingsfeatures.api.ToggleSetting

/** A single interactive row on the settings page (modular setting or category protection). */
internal sealed interface SettingsListEntry {
    val favoriteKey: String
    @get:StringRes val titleRes: Int
    @get:StringRes val descriptionRes: Int
    @get:DrawableRes val iconRes: Int
    val isSupported: Boolean
    val isToggle: Boolean
    val isActive: Boolean
    val isDestructive: Boolean

    data class Modular(val model: SettingItemModel) : SettingsListEntry {
        /**
         * Each variant builds its favorite key through its own FavoriteKey function.
         */
        override val favoriteKey: String = FavoriteKey.setting(model.feature.id)
        override val titleRes: Int = model.feature.titleRes
        override val descriptionRes: Int = model.feature.descriptionRes
        override val iconRes: Int = model.feature.iconRes
        override val isSupported: Boolean = model.isSupported
        override val isToggle: Boolean = model.feature is ToggleSetting
        /**
         * Only toggle features can be active, so a checked action feature stays inactive.
         */
        override val isActive: Boolean = model.feature is ToggleSetting && model.isChecked
        /**
         * Destructive comes only from the feature type, independent of isToggle.
         */
        override val isDestructive: Boolean = model.feature is DestructiveActionSetting
    }

    data class Protection(val toggle: FeatureToggle) : SettingsListEntry {
        override val favoriteKey: String = FavoriteKey.protection(toggle.feature.id)
        override val titleRes: Int = toggle.feature.titleRes
        override val descriptionRes: Int = toggle.feature.descriptionRes
        override val iconRes: Int = toggle.feature.iconRes
        override val isSupported: Boolean = toggle.isSupported
        /**
         * Protection rows are always toggles and never destructive. A supported one counts toward
         * a group's toggleCount.
         */
        override val isToggle: Boolean = true
        override val isActive: Boolean = toggle.isEnabled
        override val isDestructive: Boolean = false
    }
}
