/*
 * Opens the system uninstall prompt for this app itself, using an ACTION_DELETE intent with a
 * package: URI.
 */
package com.miratra.mdm.ui.screens.settings

import android.content.Context
import android.content.Intent
import android.net.Uri

fun requestAppUninstall(context: Context) {
    val intent = Intent(Intent.ACTION_DELETE).apply {
        data = Uri.parse("package:${context.packageName}")
    }
    context.startActivity(intent)
}
