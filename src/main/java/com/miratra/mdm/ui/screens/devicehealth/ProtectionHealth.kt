package com.miratra.mdm.ui.screens.devicehealth

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** A protection switched on in the settings, with what the device reports for it. */
data class ProtectionHealth(
    val id: String,
    @StringRes val titleRes: Int,
    @StringRes val descriptionRes: Int,
    @DrawableRes val iconRes: Int,
    val displayStatus: DeviceHealthStatus,
)
