/*
 * Defines fixed composable content for the uninstall protection screen as top-level lambdas, each
 * created once when first read and reused on every recomposition. The lambdas with a LazyItemScope
 * receiver are meant to be passed as lazy list item content: the intro header, the device-owner
 * error notice and the loading spinner. The plain no-receiver lambdas fit slot parameters such as
 * a text field's placeholder and leading icon. The ColumnScope lambda is content for a row's
 * column. None of them reads outside state, so they never need fresh instances.
 */
package com.miratra.mdm.ui.screens.uninstallprotection

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp

import com.miratra.mdm.R
import com.miratra.mdm.ui.theme.IntroCard
import com.miratra.mdm.ui.theme.NoticeCard
import com.miratra.mdm.ui.theme.NoticeTone
import com.miratra.mdm.ui.theme.StatusPill
import com.miratra.mdm.ui.theme.tileGreen

// Intro header item of the uninstall protection list
internal val introItem: @Composable LazyItemScope.() -> Unit = {
    IntroCard(
        stringResource(R.string.uninstall_protection_title),
        null,
        stringResource(R.string.uninstall_protection_description),
        ImageVector.vectorResource(R.drawable.ic_uninstall_off),
        tileGreen
    )
}

// Shown when the app is not the device owner
internal val requiresOwnerItem: @Composable LazyItemScope.() -> Unit = {
    val message = stringResource(R.string.uninstall_protection_requires_owner)
    val tone = NoticeTone.ERROR
    NoticeCard(message, tone = tone)
}

/**
 * Reads the search hint from string resources, so it follows the device locale.
 */
internal val searchPlaceholder: @Composable () -> Unit = {
    Text(stringResource(R.string.uninstall_protection_search))
}

/**
 * The null content description marks the magnifier as decorative, so it gets no spoken label.
 */
internal val searchLeadingIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Search, null)
}

/**
 * Full-width box with 48 dp of vertical padding gives the spinner a fixed band, centred in the
 * list.
 */
internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 48.dp),
        contentAlignment = Alignment.Center
    ) {
        // Indeterminate form: no progress value is passed, so it spins until this item leaves the
        // composition.
        CircularProgressIndicator()
    }
}

// Badge marking a system app in a list row
internal val systemBadgeContent: @Composable ColumnScope.() -> Unit = {
    Spacer(Modifier.height(5.dp))
    StatusPill(
        stringResource(R.string.uninstall_protection_system_badge),
        MaterialTheme.colorScheme.onSurfaceVariant
    )
}
