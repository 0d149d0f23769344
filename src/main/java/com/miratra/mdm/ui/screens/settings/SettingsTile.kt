package com.miratra.mdm.ui.screens.settings

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.Sensors
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.filled.VpnLock
import androidx.compose.material.icons.filled.Wallpaper
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

import com.miratra.mdm.R
import com.miratra.mdm.settingsfeatures.api.SettingCategory
import com.miratra.mdm.ui.theme.tileAmber
import com.miratra.mdm.ui.theme.tileBlue
import com.miratra.mdm.ui.theme.tileDeepTeal
import com.miratra.mdm.ui.theme.tileGreen
import com.miratra.mdm.ui.theme.tileIndigo
import com.miratra.mdm.ui.theme.tileRose
import com.miratra.mdm.ui.theme.tileSlate
import com.miratra.mdm.ui.theme.tileViolet

/**
 * One Settings hub tile. The order of [entries] is the order the tiles are shown in. Icon, accent
 * colour and localized title are carried on the enum.
 *
 * A tile is either backed by a registry category ([modularCategory] non-null) or has no modular
 * category (null).
 */
enum class SettingsTile(
    @StringRes val titleRes: Int,
    val icon: ImageVector,
    val accent: Color,
    /** Registry category backing this tile; null when the tile has no modular category. */
    val modularCategory: SettingCategory? = null,
    /** Title resource for the tile's protection section; null when it has none. */
    @StringRes val protectionTitleRes: Int? = null,
    val modularFirst: Boolean = false,
    /** Feature ids pinned on this tile. */
    val leadingFeatureIds: Set<String> = emptySet(),
) {
    /**
     * Declaration order is display order, so moving a constant moves its tile on the hub.
     */
    INTERNET(R.string.category_internet, Icons.Default.VpnLock, tileDeepTeal, SettingCategory.INTERNET, R.string.category_internet),
    /**
     * Only this tile and APP_MAINTENANCE set modularFirst.
     */
    APPS(R.string.category_apps, Icons.Default.Apps, tileGreen, SettingCategory.APPS, R.string.category_apps, modularFirst = true),
    /**
     * Named arguments skip modularCategory, so it stays null; this tile and the next three have no
     * modular category.
     */
    NETWORK(R.string.category_network, Icons.Default.Wifi, tileBlue, protectionTitleRes = R.string.category_network),
    CALLS_SMS(R.string.category_calls_sms, Icons.Default.Call, tileRose, protectionTitleRes = R.string.category_calls_sms),
    HARDWARE(R.string.category_hardware, Icons.Default.Sensors, tileViolet, protectionTitleRes = R.string.category_hardware),
    DISPLAY(R.string.category_ui, Icons.Default.Wallpaper, tileAmber, protectionTitleRes = R.string.category_ui),
    /**
     * The only tile with a pinned feature id.
     */
    DEVICE_AND_SYSTEM(
        R.string.category_device_and_system,
        Icons.Default.PhoneAndroid,
        tileIndigo,
        SettingCategory.DEVICE_AND_SYSTEM,
        R.string.category_device_and_system,
        leadingFeatureIds = setOf("navigate_kiosk_management"),
    ),
    /**
     * Backed by a registry category but leaves protectionTitleRes null, so this tile has no
     * protection section title.
     */
    APP_MAINTENANCE(R.string.category_app_maintenance, Icons.Default.Tune, tileSlate, SettingCategory.APP_MAINTENANCE, modularFirst = true);

    /**
     * Derived from the constant name, so INTERNET gives "tile:INTERNET"; renaming a constant
     * changes its key.
     */
    val key: String = "tile:$name"
}
