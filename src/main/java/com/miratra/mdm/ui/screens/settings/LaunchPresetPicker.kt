package com.miratra.mdm.ui.screens.settings

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal fun launchPresetPicker(launcher: ManagedActivityResultLauncher<Array<String>, Uri?>) {
    launcher.launch(arrayOf("application/json", "text/plain", "*/*"))
}
