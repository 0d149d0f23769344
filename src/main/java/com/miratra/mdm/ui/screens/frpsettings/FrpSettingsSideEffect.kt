/*
 * One-off events for the FRP screen: a toast, or leaving it.
 */
package com.miratra.mdm.ui.screens.frpsettings

sealed interface FrpSettingsSideEffect {
    data class ShowToast(val message: String) : FrpSettingsSideEffect
    object NavigateBack : FrpSettingsSideEffect
}
