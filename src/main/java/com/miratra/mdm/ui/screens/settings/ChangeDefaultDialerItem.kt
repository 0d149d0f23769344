/*
 * Renders a settings list row whose click opens the system screen for managing default apps,
 * started from the context passed in.
 */
package com.miratra.mdm.ui.screens.settings

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.miratra.mdm.R

@Composable
fun LazyItemScope.ChangeDefaultDialerItem(context: Context) {
    SettingsActionItem(
        title = stringResource(R.string.settings_item_change_default_dialer),
        iconRes = R.drawable.ic_dialpad,
        onClick = {
            val intent = Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    )
}
