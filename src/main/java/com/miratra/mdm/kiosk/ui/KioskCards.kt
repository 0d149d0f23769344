package com.miratra.mdm.kiosk.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Language
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.miratra.mdm.appblocker.AppInfo
import com.miratra.mdm.ui.components.AppCenterAppIcon
import com.miratra.mdm.ui.theme.IconChip
import com.miratra.mdm.ui.theme.SoftCard
import com.miratra.mdm.ui.theme.tileBlue

/** A kiosk grid tile: the app's icon over its name, laid out right to left when [isRtl]. */
@Composable
fun AppCard(app: AppInfo, onClick: () -> Unit, isRtl: Boolean) {
    val direction = if (isRtl) LayoutDirection.Rtl else LayoutDirection.Ltr
    CompositionLocalProvider(LocalLayoutDirection provides direction) {
        KioskTile(onClick) {
            AppCenterAppIcon(app.icon, size = 56.dp, iconSize = 48.dp)
            TileLabel(app.appName)
        }
    }
}

/** A kiosk grid tile for a website: a globe over the site's host; [domain] is its https address. */
@Composable
fun WebsiteCard(domain: String, onClick: () -> Unit) {
    KioskTile(onClick) {
        IconChip(tileBlue, size = 56.dp, filled = false) {
            Icon(Icons.Default.Language, contentDescription = null, modifier = Modifier.size(30.dp))
        }
        TileLabel(SingleWebsiteKioskPolicy.allowedHostOrNull(domain) ?: domain)
    }
}

@Composable
private fun KioskTile(onClick: () -> Unit, content: @Composable () -> Unit) {
    SoftCard(Modifier.fillMaxWidth(), onClick = onClick) {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            content()
        }
    }
}

@Composable
private fun TileLabel(text: String) {
    Text(
        text,
        style = MaterialTheme.typography.labelLarge,
        textAlign = TextAlign.Center,
        maxLines = 2,
        overflow = TextOverflow.Ellipsis,
    )
}
