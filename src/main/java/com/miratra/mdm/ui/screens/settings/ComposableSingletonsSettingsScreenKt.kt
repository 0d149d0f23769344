/*
 * Supplies fixed composable pieces for the settings screen as internal lambda values of one
 * object. Each value is built once, when the object is initialized, and is then passed as a slot
 * argument: a text field placeholder, a leading or trailing icon, a dialog body or a grid header.
 * The receiver type of each lambda (none, ColumnScope, LazyGridItemScope, BoxScope or RowScope)
 * limits which slot it can fill. Only lambda$2100631327 uses another of these values, handing the
 * format chips lambda to DialogOptionsContainer. Text comes from string resources and most colors
 * from MaterialTheme, both read during composition, so locale and theme changes apply without
 * rebuilding these values.
 */
package com.miratra.mdm.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.miratra.mdm.R
import com.miratra.mdm.ui.theme.SectionLabel

/** Shared composable lambdas used by the settings screen. */
object `ComposableSingletons$SettingsScreenKt` {
    // Placeholder of the settings search field.
    internal val `lambda$-1687894901`: @Composable () -> Unit = {
        Text(stringResource(R.string.settings_search_placeholder))
    }

    /**
     * The null content description marks the search icon as decorative, so accessibility services
     * skip it.
     */
    internal val `lambda$-2082298740`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
        )
    }

    /**
     * Unlike the other icons here, this one carries a description from a string resource, so a
     * screen reader announces the clear action.
     */
    internal val `lambda$487704197`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = stringResource(R.string.settings_search_clear),
        )
    }

    /**
     * The Save icon is decorative like the search icon and has no accessible label of its own.
     */
    internal val `lambda$-323719806`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Save,
            contentDescription = null,
        )
    }

    // Lists the supported package formats as chips.
    internal val `lambda$846420519`: @Composable ColumnScope.() -> Unit = {
        Column(
            modifier = Modifier.fillMaxWidth().padding(
                horizontal = 12.dp,
                vertical = 12.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Heading of the block. The Column's 10.dp spacing separates it from the chip row, and
            // the 12.dp padding insets both from the container edges.
            Text(
                text = stringResource(R.string.settings_install_apk_dialog_formats),
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelLarge,
            )
            // The chips sit 6.dp apart on a single Row that neither wraps nor scrolls.
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Builds one chip per entry in SUPPORTED_PACKAGE_FORMATS, in iteration order. If
                // the collection is empty, only the heading shows.
                for (format in SUPPORTED_PACKAGE_FORMATS) {
                    // RoundedCornerShape(50) takes a percentage, so the corners are half the chip
                    // height and the chip is pill-shaped. The fill is primary at 12% alpha, a
                    // light tint of the label's own color.
                    Surface(
                        shape = RoundedCornerShape(50),
                        color = MaterialTheme.colorScheme.primary.copy(alpha = 0.12f),
                    ) {
                        // The format text is padded 10.dp by 6.dp, so a chip is the labelMedium
                        // line height plus 12.dp tall.
                        Text(
                            text = format,
                            modifier = Modifier.padding(
                                horizontal = 10.dp,
                                vertical = 6.dp,
                            ),
                            color = MaterialTheme.colorScheme.primary,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }
            }
        }
    }

    /**
     * The format lambda is read inside this body at composition time, so declaration order within
     * the object does not matter here.
     */
    internal val `lambda$2100631327`: @Composable ColumnScope.() -> Unit = {
        DialogOptionsContainer(`lambda$846420519`)
    }

    /**
     * Header cell for the groups section; the 6.dp side padding and 8.dp top padding offset the
     * label from the cell edges.
     */
    internal val `lambda$341549308`: @Composable LazyGridItemScope.() -> Unit = {
        SectionLabel(
            stringResource(R.string.settings_hub_groups_title),
            Modifier.padding(start = 6.dp, top = 8.dp, end = 6.dp),
        )
    }

    /**
     * The fixed white tint ignores the theme, so the 22.dp star shows only against a colored
     * background drawn by the hosting Box.
     */
    internal val `lambda$-528030291`: @Composable BoxScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Star,
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = Color.White,
        )
    }

    /**
     * Same icon, tint and null description as lambda$547776037. The two are separate values, so
     * editing one does not change the other.
     */
    internal val `lambda$-79815803`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    /**
     * Duplicate of lambda$-79815803, kept as its own value.
     */
    internal val `lambda$547776037`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    /**
     * The Edit badge is 18.dp and white, so like the star it depends on its host Box for a
     * contrasting background.
     */
    internal val `lambda$1305306167`: @Composable BoxScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Edit,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = Color.White,
        )
    }

    /**
     * The RowScope receiver lets this text fill a Row-based slot. bodySmall in onSurfaceVariant
     * renders the removal code link smaller and muted.
     */
    internal val `lambda$-1891820348`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.removal_code_entry_link),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }

    /**
     * This plain label sets no style of its own, so it takes the text style that its calling slot
     * provides.
     */
    internal val `lambda$-686029874`: @Composable () -> Unit = {
        Text(stringResource(R.string.removal_code_entry_label))
    }
}
