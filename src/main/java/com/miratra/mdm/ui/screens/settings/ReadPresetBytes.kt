package com.miratra.mdm.ui.screens.settings

import android.net.Uri
import com.miratra.mdm.R
import kotlin.io.use

// Reads the whole selected preset file; fails with a user-facing message when it cannot be opened.
internal fun SettingsViewModel.readPresetBytes(uri: Uri): ByteArray =
    context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
        ?: throw IllegalArgumentException(context.getString(R.string.settings_preset_unreadable))
