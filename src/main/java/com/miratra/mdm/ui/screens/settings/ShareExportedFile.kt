/*
 * Shares an exported JSON file through the system chooser, exposing it as a FileProvider content
 * URI rather than a file path.
 */
package com.miratra.mdm.ui.screens.settings

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.miratra.mdm.R
import java.io.File

internal fun shareExportedFile(file: File, context: Context) {
    // getUriForFile throws if no provider with this authority covers the file.
    val authority = "${context.packageName}.provider"
    val uri = FileProvider.getUriForFile(context, authority, file)
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "application/json"
        putExtra(Intent.EXTRA_STREAM, uri)
        // Gives the receiving app temporary read access to the content URI.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    context.startActivity(
        Intent.createChooser(intent, context.getString(R.string.settings_item_export)),
    )
}
