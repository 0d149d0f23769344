/*
 * Opens the system document picker filtered to the package-archive, zip and octet-stream MIME
 * types, for choosing an APK file.
 */
package com.miratra.mdm.ui.screens.settings

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal fun launchApkPicker(launcher: ManagedActivityResultLauncher<Array<String>, Uri?>) {
    launcher.launch(
        arrayOf(
            "application/vnd.android.package-archive",
            "application/zip",
            "application/octet-stream",
        ),
    )
}
