/*
 * Holds ready-made composable lambdas for the mini store screen: icons, search placeholders,
 * section labels, a caption and an empty-results message. Each one reads its text from string
 * resources when it is composed. None of them captures any state, so each val is created once and
 * the same instance is handed to every caller. The receiver type of each val decides where it
 * fits: plain slots take no receiver, lazy list items need LazyItemScope, and Box content needs
 * BoxScope.
 */
package com.miratra.mdm.ministore.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.miratra.mdm.R
import com.miratra.mdm.ui.theme.SectionLabel

/** Stateless composable lambdas shared by the mini store screen. */
internal object `ComposableSingletons$MiniStoreScreenKt` {

    /**
     * Uses the same Block icon as the blacklist-add lambda at the end, but it is announced with
     * the plain blacklist label, so screen readers can tell the two actions apart.
     */
    internal val `lambda$_1126892141`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Block,
            contentDescription = stringResource(R.string.mini_store_blacklist),
        )
    }

    /**
     * The content description comes from a string resource, so the refresh action is read aloud in
     * the device language.
     */
    internal val `lambda$_146141359`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = stringResource(R.string.mini_store_refresh),
        )
    }

    /**
     * The LazyItemScope receiver lets this be passed straight in as item content. Its 4dp start
     * and 2dp top padding match the store header label, so both section titles line up.
     */
    internal val `lambda$1914634782`: @Composable LazyItemScope.() -> Unit = {
        SectionLabel(
            text = stringResource(R.string.mini_store_self_update_section),
            modifier = Modifier.padding(start = 4.dp, top = 2.dp),
        )
    }

    /**
     * The horizontal 4dp padding matches the 4dp start inset of the section label above it.
     * onSurfaceVariant with bodySmall makes this text read as a caption.
     */
    internal val `lambda$_124253825`: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.mini_store_self_update_last),
            modifier = Modifier.padding(horizontal = 4.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }

    /**
     * This uses the same padding as the self-update section label, so changing one without the
     * other will misalign the headers.
     */
    internal val `lambda$1745015840`: @Composable LazyItemScope.() -> Unit = {
        SectionLabel(
            text = stringResource(R.string.mini_store_header_title),
            modifier = Modifier.padding(start = 4.dp, top = 2.dp),
        )
    }

    /**
     * EmptyStoreMessage gets a resource id rather than a resolved string. Its Search icon is
     * tinted from the theme's primary color.
     */
    internal val `lambda$356657830`: @Composable LazyItemScope.() -> Unit = {
        EmptyStoreMessage(
            messageRes = R.string.mini_store_no_filtered_results,
            icon = Icons.Default.Search,
            iconTint = MaterialTheme.colorScheme.primary,
        )
    }

    /**
     * This is the placeholder for the blacklist search field, which is kept separate from the main
     * store search placeholder.
     */
    internal val `lambda$_1886832445`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.mini_store_blacklist_search_hint))
    }

    /**
     * A null contentDescription keeps this icon out of accessibility announcements.
     */
    internal val `lambda$_57626108`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
        )
    }

    /**
     * The clear button is labelled for accessibility, unlike the leading search icon.
     */
    internal val `lambda$_2021711043`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = stringResource(R.string.mini_store_clear_search),
        )
    }

    /**
     * This is the placeholder for the main store search field.
     */
    internal val `lambda$757340145`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.mini_store_search_hint))
    }

    internal val `lambda$1480630578`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
        )
    }

    internal val `lambda$_1309506352`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = stringResource(R.string.mini_store_clear_search),
        )
    }

    /**
     * The icon has a fixed 24dp size and a white tint, with no description. The BoxScope receiver
     * limits it to Box content.
     */
    internal val `lambda$1398053924`: @Composable BoxScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.CloudOff,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = Color.White,
        )
    }

    /**
     * The blacklist-add label distinguishes this from the plain blacklist icon that shares the
     * Block image.
     */
    internal val `lambda$_2139949888`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Block,
            contentDescription = stringResource(R.string.mini_store_blacklist_add),
        )
    }
}
