package com.miratra.mdm.ui.screens.frpsettings

sealed interface FrpSettingsEvent {
    object OnSaveClicked : FrpSettingsEvent
    data class OnNewIdChanged(val value: String) : FrpSettingsEvent
    object OnAddIdClicked : FrpSettingsEvent
    data class OnDeleteIdClicked(val id: String) : FrpSettingsEvent
    /** Adds the numeric id of the device's Google account [account]. */
    data class OnAddDeviceAccountClicked(val account: String) : FrpSettingsEvent
}
