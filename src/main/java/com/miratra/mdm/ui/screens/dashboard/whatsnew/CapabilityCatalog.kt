/*
 * Builds the list of capabilities the catalogue shows. It takes the registry settings in three
 * categories that have an icon, copies each one into a Capability, and then adds two hand-written
 * extras. The combined list is built on the first read of all and reused after that.
 */
package com.miratra.mdm.ui.screens.dashboard.whatsnew

import com.miratra.mdm.R
import com.miratra.mdm.settingsfeatures.api.SettingCategory
import com.miratra.mdm.settingsfeatures.registry.SettingsRegistry

object CapabilityCatalog {
    /**
     * Only these categories reach the catalogue, and both registry entries and extras are filtered
     * against this set.
     */
    private val SHOWN_CATEGORIES = setOf(
        SettingCategory.INTERNET,
        SettingCategory.APPS,
        SettingCategory.DEVICE_AND_SYSTEM
    )

    val extras: List<Capability> = listOf(
        Capability(
            id = "capability_welcome_route",
            titleRes = R.string.capability_welcome_route_title,
            descriptionRes = R.string.capability_welcome_route_description,
            iconRes = R.drawable.ic_route,
            category = SettingCategory.INTERNET
        ),
        Capability(
            id = "capability_kiosk_only",
            titleRes = R.string.capability_kiosk_only_title,
            descriptionRes = R.string.capability_kiosk_only_description,
            iconRes = R.drawable.ic_apps_blocked,
            category = SettingCategory.DEVICE_AND_SYSTEM
        )
    )

    val all: List<Capability> by lazy {
        // Settings whose iconRes is 0, the null resource id, are left out.
        val fromRegistry = SettingsRegistry.allSettings
            .filter { it.category in SHOWN_CATEGORIES && it.iconRes != 0 }
            .map {
                Capability(
                    id = it.id,
                    titleRes = it.titleRes,
                    descriptionRes = it.descriptionRes,
                    iconRes = it.iconRes,
                    category = it.category,
                    requiredSdkVersion = it.requiredSdkVersion
                )
            }
        // Registry entries come first and extras follow; ids that appear in both lists are kept
        // twice.
        fromRegistry + extras.filter { it.category in SHOWN_CATEGORIES }
    }
}
