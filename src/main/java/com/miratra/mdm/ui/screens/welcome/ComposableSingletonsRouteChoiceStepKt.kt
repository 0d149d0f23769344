/*
 * Supplies two fixed composable lambdas that each draw one full-width text row as an item of a
 * lazy list, both in the onSurfaceVariant color. One is a padded bodyMedium subtitle and the other
 * is a centered bodySmall hint. Strings, colors and typography are read from resources and
 * MaterialTheme at composition time, so both rows follow the current locale and theme.
 */
package com.miratra.mdm.ui.screens.welcome

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.miratra.mdm.R

/**
 * Each lambda is an object-held val created once, so callers pass the same instance on every
 * recomposition instead of a fresh lambda.
 */
internal object ComposableSingletonsRouteChoiceStepKt {
    /** Subtitle shown above the route list. */
    val `lambda$-738449849`: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.welcome_routes_subtitle),
            modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 2.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }

    /** Centered hint for the custom route option. */
    val `lambda$1553894128`: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.welcome_routes_custom_hint),
            modifier = Modifier.fillMaxWidth().padding(start = 8.dp, top = 6.dp, end = 8.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
